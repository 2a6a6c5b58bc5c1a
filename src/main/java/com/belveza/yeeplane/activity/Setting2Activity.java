/*
 * Settings screen that keeps two stores in step: three switches write the boolean settings to
 * SaveData, while the row labels and a fine-tune counter are kept as strings in the
 * "LanguageActivity" SharedPreferences. onCreate restores the labels from those strings, and
 * initView restores the switch states from SaveData. Tapping a row flips its label and then clicks
 * the matching switch, whose onCheckedChanged writes SaveData and sets the label again from the
 * new switch state. The counter moves by one per tap and holds when its label reads exactly -24 or
 * 24. Every preference write uses commit, so it is stored before the handler returns.
 */
package com.belveza.yeeplane.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.SaveData;

public class Setting2Activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView set_return;
    private LinearLayout minus_line;
    private LinearLayout add_line;

    private LinearLayout mode_line;
    private LinearLayout sound_line;
    private LinearLayout photo_line;
    private Switch swc_sound;
    private Switch swc_photo;
    private Switch swc_mode;

    private TextView fine_tv;
    private TextView reset_tv;
    private TextView mode_tv;
    private TextView sound_tv;
    private TextView photo_tv;
    private TextView version_tv;
    private SharedPreferences spf;

    /**
     * Counter string loaded from preferences in onCreate; being public static, it outlives the
     * activity.
     */
    public static String count_num;
    /**
     * Counter as an int, set on reset and on each step. When the label already reads "24", the add
     * branch rewrites only the stored string and leaves this field as it was.
     */
    public static int count = 0;
    private String mode_str;
    private String sound_str;
    private String photo_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);
        // Holds the counter under "count" and the three label strings under "mode_str",
        // "sound_str" and "photo_str".
        spf = getSharedPreferences("LanguageActivity", MODE_PRIVATE);//打开指定的SharePreferences
        initView(); //初始化布局控件
        version_tv.setText("V" + getVersion());
        count_num = spf.getString("count", "");
        Log.d("Setting2", count_num);
        // An empty string means the key was never written, so the counter shows 0. The labels
        // below follow the same rule with their own defaults.
        if (count_num.equals("")) {
            fine_tv.setText("0");
        } else {
            fine_tv.setText(count_num);
        }


        String mode = spf.getString("mode_str", "");
        Log.d("Setting2", mode);
        if (mode.equals("")) {
            mode_tv.setText("左手模式");
        } else {
            mode_tv.setText(mode);
        }

        String sound = spf.getString("sound_str", "");
        Log.d("Setting2", sound);
        if (sound.equals("")) {
            sound_tv.setText("开");
        } else {
            sound_tv.setText(sound);
        }


        String photo = spf.getString("photo_str", "");
        Log.d("Setting2", photo);
        if (photo.equals("")) {
            photo_tv.setText("开");
        } else {
            photo_tv.setText(photo);
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        set_return = findViewById(R.id.set_close_iv);
        minus_line = findViewById(R.id.set_minus_line);
        add_line = findViewById(R.id.set_add_line);
        mode_line = findViewById(R.id.set_mode_line);
        sound_line = findViewById(R.id.set_sound_line);
        photo_line = findViewById(R.id.set_photo_line);

        swc_mode = findViewById(R.id.set_swc_mode);
        // Each switch is set before its listener is attached, so restoring the state does not fire
        // onCheckedChanged and does not overwrite the labels that onCreate reads afterwards.
        swc_mode.setChecked(SaveData.getRightHand());
        swc_mode.setOnCheckedChangeListener(this);

        swc_sound = findViewById(R.id.set_swc_sound);
        swc_sound.setChecked(SaveData.getRing());
        swc_sound.setOnCheckedChangeListener(this);

        swc_photo = findViewById(R.id.set_swc_photo);
        swc_photo.setChecked(SaveData.getView720p());
        swc_photo.setOnCheckedChangeListener(this);

        fine_tv = findViewById(R.id.set_fine_tv);
        reset_tv = findViewById(R.id.set_reset_tv);
        mode_tv = findViewById(R.id.set_mode_tv);
        sound_tv = findViewById(R.id.set_sound_tv);
        photo_tv = findViewById(R.id.set_photo_tv);
        version_tv = findViewById(R.id.set_version_tv);

        set_return.setOnClickListener(this);
        reset_tv.setOnClickListener(this);
        minus_line.setOnClickListener(this);
        add_line.setOnClickListener(this);
        sound_line.setOnClickListener(this);
        mode_line.setOnClickListener(this);
        photo_line.setOnClickListener(this);
    }

    /**
     * 设置项的点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // One editor is made per click; branches that store nothing, such as the close view, leave
        // it unused.
        SharedPreferences.Editor editor = spf.edit();
        switch (view.getId()) {
            // Reset writes "0" to both the label and preferences, and the static count follows.
            case R.id.set_reset_tv:
                fine_tv.setText("0");
                count = 0;
                editor.putString("count", "0");
                Log.d("Setting2", count + "");
                editor.commit();
                Toast.makeText(Setting2Activity.this, R.string.reset_to_default_succcess, Toast.LENGTH_SHORT).show();
                break;
            case R.id.set_close_iv:
                finish();
                break;
            case R.id.set_minus_line:
                // At the lower bound the label and stored value stay "-24". Otherwise the label is
                // parsed, lowered by one and parsed again into count: "3" becomes "2", and "2" is
                // committed. The label has to hold an integer, which is the case as long as only
                // this screen sets it.
                if (fine_tv.getText().toString().equals("-24")) {
                    fine_tv.setText("-24");
                    count = -24;
                    editor.putString("count", "-24");
                    Log.d("Setting2", count + "");
                    editor.commit();
                } else {
                    fine_tv.setText((Integer.valueOf(fine_tv.getText().toString()) - 1) + "");
                    count = Integer.valueOf(fine_tv.getText().toString());
                    editor.putString("count", count + "");
                    Log.d("Setting2", count + "");
                    editor.commit();
                }
                break;
            case R.id.set_add_line:
                // Mirrors the minus branch at the upper bound: "24" stays put, while "5" becomes
                // "6" and is committed.
                if (fine_tv.getText().toString().equals("24")) {
                    fine_tv.setText("24");
                    editor.putString("count", "24");
                    editor.commit();
                } else {
                    fine_tv.setText((Integer.valueOf(fine_tv.getText().toString()) + 1) + "");
                    count = Integer.valueOf(fine_tv.getText().toString());
                    editor.putString("count", count + "");
                    Log.d("Setting2", count + "");
                    editor.commit();
                }
                break;
            case R.id.set_mode_line:
                // The label is flipped and stored first, then performClick toggles the switch, and
                // onCheckedChanged sets label and stored string from the switch state. E.g. label
                // 左手模式 with the switch off: the label becomes 右手模式, the switch turns on, and the
                // listener writes 右手模式 again. A label matching neither string is left to the
                // listener alone.
                if (mode_tv.getText().toString().equals("左手模式")) {
                    mode_tv.setText("右手模式");
                    mode_str = "右手模式";
                    editor.putString("mode_str", "右手模式");
                    editor.commit();
                    Log.d("Setting2Activity", "右手模式");
                } else if (mode_tv.getText().toString().equals("右手模式")) {
                    mode_tv.setText("左手模式");
                    mode_str = "左手模式";
                    editor.putString("mode_str", "左手模式");
                    editor.commit();
                    Log.d("Setting2Activity", "左手模式");
                }
                swc_mode.performClick();
                break;
            case R.id.set_sound_line:
                // Same pattern for sound: the row flips between 开 and 关, and the switch click then
                // makes SaveData.setRing and the label follow the new switch state.
                if (sound_tv.getText().toString().equals("开")) {
                    sound_tv.setText("关");
                    sound_str = "关";
                    editor.putString("sound_str", "关");
                    editor.commit();
                    Log.d("Setting2Activity", "关");
                } else if (sound_tv.getText().toString().equals("关")) {
                    sound_tv.setText("开");
                    sound_str = "开";
                    editor.putString("sound_str", "开");
                    editor.commit();
                    Log.d("Setting2Activity", "开");
                }
                swc_sound.performClick();
                Log.d("Setting2Activity", "声音");
                break;
            case R.id.set_photo_line:
                // Same pattern for the photo row, whose switch drives SaveData.setView720p.
                if (photo_tv.getText().toString().equals("开")) {
                    photo_tv.setText("关");
                    photo_str = "关";
                    editor.putString("photo_str", "关");
                    editor.commit();
                    Log.d("Setting2Activity", "关");
                } else if (photo_tv.getText().toString().equals("关")) {
                    photo_tv.setText("开");
                    photo_str = "开";
                    editor.putString("photo_str", "开");
                    editor.commit();
                    Log.d("Setting2Activity", "开");
                }
                swc_photo.performClick();
                break;
            default:

                break;
        }
    }

    /**
     * 获取版本号
     *
     * @return
     */
    private String getVersion() {
        PackageManager m = getPackageManager();
        try {
            return m.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; the error is left to propagate.
            throw new AssertionError();
        }
    }

    /**
     * The only writer of SaveData on this screen. It runs for direct Switch taps and for
     * performClick() from the rows, and sets the row's label and stored label string to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.set_swc_mode:
                SaveData.setRightHand(isChecked);
                // A checked switch maps to 右手模式, 开 and 开 for the three rows. Those match the
                // defaults onCreate shows for sound and photo when nothing is stored, while the
                // mode default 左手模式 is the unchecked label.
                mode_str = isChecked ? "右手模式" : "左手模式";
                mode_tv.setText(mode_str);
                spf.edit().putString("mode_str", mode_str).commit();
                break;
            case R.id.set_swc_sound:
                SaveData.setRing(isChecked);
                sound_str = isChecked ? "开" : "关";
                sound_tv.setText(sound_str);
                spf.edit().putString("sound_str", sound_str).commit();
                break;
            case R.id.set_swc_photo:
                SaveData.setView720p(isChecked);
                photo_str = isChecked ? "开" : "关";
                photo_tv.setText(photo_str);
                spf.edit().putString("photo_str", photo_str).commit();
                break;
        }
    }

}
