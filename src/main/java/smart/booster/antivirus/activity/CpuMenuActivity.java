/*
 * Sort menu for the CPU list: a tap on an entry stores a sort code under "cpu_sort_type" through
 * PrefsHelper and closes the menu, while a tap on the root view closes it with nothing stored. The
 * codes are 0 for CPU, 1 for PID and 2 for memory.
 */
package smart.booster.antivirus.activity;

import android.os.Bundle;
import android.view.View;

import smart.booster.antivirus.R;
import smart.booster.antivirus.manager.PrefsHelper;

public class CpuMenuActivity extends BaseActivity  implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_menu);
        setupClickListeners();
    }

    private void setupClickListeners() {
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.menu_cpu).setOnClickListener(this);
        findViewById(R.id.menu_pid).setOnClickListener(this);
        findViewById(R.id.menu_memory).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish() follows the switch, so any click routed here closes the menu, including ids
        // with no case.
        switch (v.getId()) {
            case R.id.menu_pid:
                PrefsHelper.setInt("cpu_sort_type", 1);
                break;
            case R.id.menu_cpu:
                PrefsHelper.setInt("cpu_sort_type", 0);
                break;
            case R.id.menu_memory:
                PrefsHelper.setInt("cpu_sort_type", 2);
                break;
        }
        finish();
    }
}
