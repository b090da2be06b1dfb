package smart.booster.antivirus.activity;

public class IllegalAccessActivity extends BaseActivity {
}
