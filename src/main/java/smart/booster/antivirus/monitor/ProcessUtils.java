/*
 * Runs the shell commands "ps" and "top" and parses their text output into process ids, task
 * records and per-app CPU percentages; it also looks up the current process name through
 * ActivityManager. Each command method starts the process, flushes and closes its input stream and
 * waits for it to exit, then reads its output line by line in the finally block. Runs of
 * whitespace are collapsed to one space before splitting, so every column becomes one token.
 * Exceptions are swallowed, so failures come back as -1, null or a shorter or empty list.
 * getRealTimeCpuInfoWithFilter sums the list built by getRealTimeCpuUsageList.
 */
package smart.booster.antivirus.monitor;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.pojo.AppItem;
import smart.booster.antivirus.model.pojo.TaskRecord;

public class ProcessUtils
{
	/**
	 * Returns the pid from the second column of the matching ps row, or -1 when no row ends with
	 * pname or that column does not parse as a number.
	 */
	public static int getPid(final String pname)
	{
		int pid = -1;
		BufferedReader bufferedreader = null;
		Process p = null;
		String result = null;
		java.io.DataOutputStream dataoutputstream = null;
		try
		{
			p = Runtime.getRuntime().exec("ps");

			dataoutputstream = new java.io.DataOutputStream(p.getOutputStream());
			bufferedreader = new BufferedReader(new InputStreamReader(p.getInputStream()));

			dataoutputstream.flush();
			p.waitFor();
		}
		catch (Exception e)
		{
		}
		catch (Throwable e)
		{
		}
		finally
		{
			try
			{
				if (dataoutputstream != null)
				{
					dataoutputstream.close();
				}
				// Take the first line of the "ps" output that ends with the process name
				String line;
				while ((line = bufferedreader.readLine()) != null)
				{
					if (line.endsWith(pname))
					{
						result = line;
						break;
					}
				}
				p.destroy();
			}
			catch (Exception e)
			{
			}
			catch (Throwable throwable)
			{
			}
			try
			{
				if (!StringUtils.isEmpty(result))
				{
					// For example "u0_a12    1234   300 ... com.foo" collapses to "u0_a12 1234 300
					// ... com.foo", so split index 1 is "1234".
					result = result.replaceAll("\\s+", " ");
					pid = Integer.valueOf(result.split(" ")[1]);
				}
			}
			catch(Exception e)
			{
			}
			catch(Throwable e)
			{
			}
		}
		return pid;
	}

	/**
	 * Finds the running-process entry whose pid equals this process's pid; returns "" when the
	 * manager is null or no entry matches.
	 */
	public static String getCurrentProcessName(final Context context)
	{
		int curPid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String pName = "";
		if(manager != null)
		{
			for(ActivityManager.RunningAppProcessInfo rapi: manager.getRunningAppProcesses())
			{
				if(rapi.pid == curPid)
				{
					pName = rapi.processName;
					break;
				}
			}
		}
		return pName;
	}


	/**
	 * Builds one TaskRecord per ps row, with the name taken from the last column, the pid from the
	 * second column and the memory size looked up by pid.
	 */
	public static ArrayList<TaskRecord> getRunningAppList(final boolean bUserAppsOnly)
	{
		BufferedReader bufferedreader = null;
		Process p = null;
		java.io.DataOutputStream dataoutputstream = null;

		ArrayList<TaskRecord> retList;
		retList = new ArrayList<TaskRecord>();
		ApplicationEx mApplication = ApplicationEx.getInstance();
		try
		{
			p = Runtime.getRuntime().exec("ps");

			dataoutputstream = new java.io.DataOutputStream(p.getOutputStream());
			bufferedreader = new BufferedReader(new InputStreamReader(p.getInputStream()));

			dataoutputstream.flush();
			p.waitFor();
		}
		catch (Exception e)
		{
		}
		catch (Throwable e)
		{
		}
		finally
		{
			try
			{
				if (dataoutputstream != null)
				{
					dataoutputstream.close();
				}
				String line;
				while ((line = bufferedreader.readLine()) != null)
				{
					try
					{
						if (bUserAppsOnly)
						{
							// When only user apps are wanted, rows are kept only if their user
							// column starts with "u0" (any case), and rows ending in " ps" are
							// dropped.
							if(!line.toLowerCase().startsWith("u0") || line.endsWith(" ps"))
							{
								continue;
							}
						}
						String pname = line;
						pname = pname.replaceAll("\\s+"," ");

						TaskRecord itemToAdd = new TaskRecord();
						String[] rowStrings = pname.split(" ");
						itemToAdd.name = rowStrings[rowStrings.length - 1];
						// The ps header row has "PID" here, so Integer.valueOf throws and the
						// catch below skips that row, as it does any other row that cannot be
						// parsed.
						itemToAdd.pid = Integer.valueOf(rowStrings[1]);
						itemToAdd.memorySize = MemoryUtils.getMemorySizebyPid(mApplication,itemToAdd.pid);
						retList.add(itemToAdd);

					}
					catch(Exception e)
					{

					}
				}
				p.destroy();
			}
			catch (Exception e)
			{
			}
			catch (Throwable throwable)
			{
			}
		}

		return retList;
	}


	/**
	 * Reads one iteration of top, sorted by CPU and limited to 20 rows, and returns an AppItem for
	 * the first row whose name matches pname, or null when no row matches.
	 */
	public static AppItem getRealTimeCpuInfoForName(final String pname)
	{
		DataOutputStream dataoutputstream = null;
		BufferedReader bufferedreader = null;
		int iHeaderRead = 0;
		AppItem itemtoadd = null;
		int iPid = -1;
		int iCpu = -1;
		String sTop = "top -d 1 -n 1 -s cpu -m 20";
		try
		{

			Process mProcess;
			mProcess = Runtime.getRuntime().exec(sTop);

			dataoutputstream = new java.io.DataOutputStream(mProcess.getOutputStream());
			bufferedreader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));

			dataoutputstream.flush();
			mProcess.waitFor();
		}
		catch( Exception e)
		{
		}
		catch( Throwable e)
		{
		}
		finally
		{
			try
			{
				if(dataoutputstream != null)
					dataoutputstream.close();
				String line;
				while( ( line = bufferedreader.readLine() ) != null )
				{
					String lower = line.toLowerCase();
					// Column positions come from the header because top's layout differs between
					// devices; rows before the header are ignored. "pıd" covers the dotless i
					// produced by a Turkish locale.
					if((lower.contains("pid") || lower.contains("pıd")) && lower.contains("name"))
					{
						// Header line: find the pid and cpu columns
						line = lower.replaceAll("\\s+"," ");
						if(line.startsWith(" "))
						{
							line = line.substring(1);
						}
						String[] splitted = line.split(" ");
						for(int i=0; i<splitted.length; i++)
						{
							if(splitted[i].startsWith("pid") || splitted[i].startsWith("pıd"))
							{
								iPid = i;
							}
							if(splitted[i].startsWith("cpu"))
							{
								iCpu = i;
							}
						}
						iHeaderRead = 1;
						continue;
					}
					// Rows are parsed only after the header has set iPid and iCpu.
					if(iHeaderRead == 1)
					{
						String f = line.replaceAll("\\s+"," ");
						if(f.startsWith(" "))
						{
							f = f.substring(1);
						}
						String[] splitted = f.split(" ");
						// The process name is the last column. A suffix after ":" is removed, so
						// "com.foo:remote" matches the package "com.foo".
						String packageName = splitted[splitted.length - 1];
						if(packageName.contains(":"))
							packageName = packageName.split(":")[0];
						if(packageName.equals(pname))
						{
							itemtoadd = new AppItem();
							itemtoadd.pid = Integer.valueOf(splitted[iPid]);
							// A CPU value such as "12%" becomes 12.
							itemtoadd.cpuPercent = Integer.valueOf(splitted[iCpu].replace("%",""));
							itemtoadd.packageName = packageName;
							break;
						}
					}

				}
			}
			catch(Exception e)
			{
				Logger.error(e);
			}
			catch(Throwable e)
			{

			}
		}


		return itemtoadd;
	}

	/**
	 * Adds up the CPU percentages of the 15 busiest processes, leaving out this app and the top
	 * command itself. For example, rows of 12%, 5% and 3% give 20.
	 */
	public static int getRealTimeCpuInfoWithFilter()
	{
		List<AppItem> list = getRealTimeCpuUsageList(15,true);
		int iCpu = 0;
		for(AppItem item : list)
		{
			iCpu += item.cpuPercent;
		}
		return iCpu;

	}


	/**
	 * Returns one AppItem for each top row after the header, up to maxRows rows, sorted by CPU.
	 */
	public static List<AppItem> getRealTimeCpuUsageList(int maxRows, boolean bExcludeMyApp)
	{
		DataOutputStream dataoutputstream = null;
		BufferedReader bufferedreader = null;
		int iHeaderRead = 0;
		List<AppItem> applist = new ArrayList<AppItem>();
		int iPid = -1;
		int iCpu = -1;
		String sTop = "top -d 1 -n 1 -s cpu -m " + maxRows;
		try
		{

			Process mProcess;
			mProcess = Runtime.getRuntime().exec(sTop);

			dataoutputstream = new java.io.DataOutputStream(mProcess.getOutputStream());
			bufferedreader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));

			dataoutputstream.flush();
			mProcess.waitFor();
		}
		catch( Exception e)
		{
		}
		catch( Throwable e)
		{
		}
		finally
		{
			try
			{
				if(dataoutputstream != null)
					dataoutputstream.close();
				String line;
				// The catch block sits outside this loop, so a row that fails to parse ends the
				// reading and the list keeps only the rows added before it.
				while( ( line = bufferedreader.readLine() ) != null )
				{
					String lower = line.toLowerCase();
					// "pıd" covers the dotless i produced by a Turkish locale
					if((lower.contains("pid") || lower.contains("pıd")) && lower.contains("name"))
					{
						line = lower.replaceAll("\\s+"," ");
						if(line.startsWith(" "))
						{
							line = line.substring(1);
						}
						String[] splitted = line.split(" ");
						for(int i=0; i<splitted.length; i++)
						{
							if(splitted[i].startsWith("pid") || splitted[i].startsWith("pıd"))
							{
								iPid = i;
							}
							if(splitted[i].startsWith("cpu"))
							{
								iCpu = i;
							}
						}
						iHeaderRead = 1;
						continue;
					}
					if(iHeaderRead == 1)
					{
						String f = line.replaceAll("\\s+"," ");
						if(f.startsWith(" "))
						{
							f = f.substring(1);
						}
						String[] splitted = f.split(" ");
						AppItem itemtoadd = new AppItem();
						itemtoadd.pid = Integer.valueOf(splitted[iPid]);
						itemtoadd.cpuPercent = Integer.valueOf(splitted[iCpu].replace("%",""));
						itemtoadd.packageName = splitted[splitted.length - 1];
						if(itemtoadd.packageName.contains(":"))
							itemtoadd.packageName = itemtoadd.packageName.split(":")[0];
						// Rows for this app's own package and for the top command are dropped when
						// bExcludeMyApp is set.
						if(bExcludeMyApp)
						{
							if(itemtoadd.packageName.equals(ApplicationEx.getInstance().getPackageName()) || itemtoadd.packageName.equals("top"))
								continue;
						}
						applist.add(itemtoadd);
					}
				}
			}
			catch(Exception e)
			{
				Logger.error(e);
			}
		}
		return applist;
	}
}
