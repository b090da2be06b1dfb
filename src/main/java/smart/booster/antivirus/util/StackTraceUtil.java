/*
 * Reads the current thread's stack through a throwaway Exception to name a calling frame; frame 0
 * is the method that creates it.
 */
package smart.booster.antivirus.util;

public abstract class StackTraceUtil {

    public static String getFileLineMethod(int index) {
        // From Logger.error, index 2 is error's caller: 0 is this method and 1 is error. An index
        // past the stack depth throws.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[index];
        StringBuffer toStringBuffer = new StringBuffer("[")
                .append(traceElement.getFileName())
                .append(" | ")
                .append(traceElement.getLineNumber())
                .append(" | ")
                .append(traceElement.getMethodName())
                .append("]");
        return toStringBuffer.toString() + " ";
    }

    public static String _FUNC_() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        StringBuffer toStringBuffer = new StringBuffer(traceElement.getMethodName());
        return toStringBuffer.toString();
    }
}
