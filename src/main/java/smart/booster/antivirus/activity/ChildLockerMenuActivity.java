/*
 * Settings menu for the app locker, offering the illegal-access list, a password-type picker and a
 * security email form. onCreate binds clicks on the root and the four entries to onClick, which
 * dispatches by view id. The password-type dialog lists the items built in onCreate through
 * PwdTypeAdapter, ticks the one equal to the shared static AppLockUtil.currentLockType, and on
 * selection writes that field, sets result code 1 and finishes. The email form is shown in this
 * same layout by hiding the menu items; confirming it validates and stores the address in
 * LockerPreferences before finishing.
 */
package smart.booster.antivirus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.locker.AppLockUtil;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.monitor.ToastUtil;
import smart.booster.antivirus.monitor.ResourceUtil;

import thirdparty.locker.util.LockerPreferences;

public class ChildLockerMenuActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Choices shown in the password-type dialog; a row's position in the dialog is its index here,
     * which both the adapter and the item click handler rely on.
     */
    private List<PwdType> items;

    public ChildLockerMenuActivity() {
        items = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_locker_menu);
        findViewById(TextView.class, R.id.tv_title).setText(R.string.app_locker_setting);
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tv_change_pwd});
        bindClicks(new int[]{R.id.rootView, R.id.layout_change_password, R.id.layout_illegal_access_entry,
                R.id.layout_change_email, R.id.set_security_email_Confirm}, this);
        // The order of these adds fixes the dialog rows: position 0 is the four-digit PIN and
        // position 1 is the pattern.
        items.add(new PwdType(ResourceUtil.getString(R.string.lock_dialog_item_number_pw_4), AppLockUtil.LockTypeKind.DIGITS4));
        items.add(new PwdType(ResourceUtil.getString(R.string.lock_dialog_item_pattern_pw), AppLockUtil.LockTypeKind.PATTERN));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Passes an empty package_name extra and finishes this menu, so Back from the illegal-access
     * screen does not return here.
     */
    public void onViewIllegalAccessList(View view) {
        Intent intent = new Intent(this, IllegalAccessActivity.class);
        intent.putExtra("package_name", "");
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_illegal_access_entry:
                onViewIllegalAccessList(v);
                break;
            case R.id.layout_change_password:
                showPwdTypeMenu();
                break;
            case R.id.layout_change_email:
                showEmailPage();
                break;
            case R.id.set_security_email_Confirm:
                Log.d("pwd","email confirmed.");
                confirmEmail();
                break;
        }
    }

    private void confirmEmail(){
        EditText email1st = (EditText)findViewById(R.id.email_set_1st);
        email1st.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText email2nd = (EditText)findViewById(R.id.email_set_2nd);
        email2nd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        String set1st = email1st.getText().toString();
        String set2nd = email2nd.getText().toString();
        if(!StringUtils.isEmail(set1st)){
            ToastUtil.showToast(ResourceUtil.getString(R.string.lock_email_dialog_tips2),Toast.LENGTH_SHORT);
        } else if (!set1st.equals(set2nd)) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.lock_email_dialog_tips3),Toast.LENGTH_SHORT) ;
        } else {
            Log.d("pwd",email2nd.getText().toString());
            LockerPreferences mPrefs = new LockerPreferences(ApplicationEx.getInstance()) ;
            // The key is a string resource id; the second field's text is stored, which at this
            // point equals the first, and apply() commits the edit before the toast and finish.
            mPrefs.putString(R.string.pref_key_lock_emailaddr, email2nd.getText().toString());
            mPrefs.apply();
            ToastUtil.showToast(ResourceUtil.getString(R.string.email_set_successfully),Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Switches to the email form inside this activity by changing the title and swapping
     * visibility; nothing here restores the menu, so the form stays until the activity finishes.
     */
    private void showEmailPage() {
        findViewById(TextView.class, R.id.tv_title).setText(ResourceUtil.getString(R.string.change_email));
        findViewById(R.id.locker_menu_items).setVisibility(View.GONE);
        findViewById(R.id.email_set).setVisibility(View.VISIBLE);
    }

    private void showPwdTypeMenu(){
        Log.d("pwd","showPwdtypechooseMenu() executed.");
        // Skips building the dialog once the activity is finishing, so no dialog is attached to a
        // closing window.
        if(!isFinishing()){
            final Dialog dialog = new Dialog(this,R.style.dialog);
            View pwdmenu = View.inflate(this,R.layout.dialog_pwd_type_set,null);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(pwdmenu);
            ListView lv = (ListView)pwdmenu.findViewById(R.id.list_of_pwdtype);
            lv.setAdapter(new PwdTypeAdapter());
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // Writes the chosen kind into the shared static field, which the adapter also
                    // reads for its tick mark; result code 1 reports the choice to whoever started
                    // this activity.
                    AppLockUtil.currentLockType = items.get(position).getLockType();
                    setResult(1);
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Pairs a row's display label with the lock kind it selects.
     */
    private class PwdType{
        private String label;
        private AppLockUtil.LockTypeKind lockType;

        public PwdType(String label, AppLockUtil.LockTypeKind lockType) {
            this.label = label;
            this.lockType = lockType;
        }

        public String getLabel() {
            return label;
        }

        public AppLockUtil.LockTypeKind getLockType() {
            return lockType;
        }
    }

    private class PwdTypeAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call; the tick icon is visible only for the item whose
            // kind is the current lock type, so at most the matching row is ticked.
            View root = View.inflate(ChildLockerMenuActivity.this,R.layout.layout_lock_pwdtype_choose_item,null);
            TextView tv_pwdtype = (TextView)root.findViewById(R.id.tv_pwdtype);
            ImageView iv_pwdtype_checked = (ImageView)root.findViewById(R.id.iv_pwdtype_checked);
            tv_pwdtype.setText(items.get(position).getLabel());
            if(AppLockUtil.currentLockType == items.get(position).getLockType()){
                iv_pwdtype_checked.setVisibility(View.VISIBLE);
            }else {
                iv_pwdtype_checked.setVisibility(View.GONE);
            }
            return root;
        }
    }
}
