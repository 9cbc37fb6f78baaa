/*
 * Runs the app-lock pattern setup screen in three modes chosen by intent extras: first-time set,
 * edit (verify the old pattern first) and reset (answer the security question first). Pattern view
 * callbacks and the Next and Cancel/Reset buttons move the screen between steps through shared
 * boolean flags and the password string. Results are written to the "App_Lock_Settings"
 * preferences under "password", "question" and "answer". onCreate must read the mode flags and
 * open the preferences before initViews, because initViews shapes the screen from them.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.adapter.SecurityQuestionAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.PatternsLockView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.Spinner;

public class ActivityAppsLockSetPassword extends AppCompatActivity {

    //ui
    public EditText edtAnswer;
    public PatternsLockView oldPatternView;
    public PatternsLockView newPatternView;
    public PatternsLockView confirmPatternView;
    public Spinner spinnerQuestion;
    public TextView tvTitle;
    public TextView tvNotice;

    public FrameLayout btnBack;
    public FrameLayout btnCancelReset;
    public FrameLayout btnNext;

    public TextView tvCancelReset;
    public TextView tvNext;

    public Typeface typeface;

    /**
     * True until a first new pattern is accepted; while true the cancel button closes the screen,
     * otherwise it calls resetPattern.
     */
    public boolean isCancelMode = true;
    /**
     * Set only when the confirm pattern equals the new one; the Next handler reads it to decide
     * between saving, moving to the question step or submitting an answer.
     */
    public boolean isPatternConfirmed = false;
    /**
     * Marks that a non-reset flow has moved past pattern confirmation to the question step, so
     * Next then submits the answer.
     */
    public boolean isQuestionStep = false;
    public boolean isResetPassword = false; //reset password
    public boolean isEditPassword = false; //edit existing password
    /**
     * Once set, the old pattern view's cleared callback switches the screen to drawing a new
     * pattern.
     */
    public boolean isOldPatternVerified = false;
    /**
     * Holds the stored pattern string during edit verification, is set to an empty string once it
     * matches, and later holds the newly drawn pattern string.
     */
    private String password;
    private String confirmPassword;

    private SharedPreferences preferences;
    private LinearLayout llSecurityQuestion;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.icon_back:

                    finish();
                    break;

                case R.id.btn_cancel_reset:

                    // Flips to reset mode after a valid new pattern, so the same button restarts
                    // drawing rather than leaving.
                    if (isCancelMode) {
                        finish();
                    } else {
                        resetPattern();
                    }
                    break;

                case R.id.btn_next:

                    // In reset mode the question was already answered before any pattern was
                    // drawn, so a confirmed pattern is saved alone and the stored question and
                    // answer stay as they are.
                    if (isResetPassword) {
                        if (isPatternConfirmed) {
                            preferences.edit().putString("password", password).apply();
                            finish();
                        } else {
                            submitAnswer();
                        }
                    } else {
                        // In set and edit modes a confirmed pattern is not saved yet; the screen
                        // swaps to the question step and Next becomes Done, so the next tap
                        // reaches submitAnswer below.
                        if (isPatternConfirmed) {
                            isQuestionStep = true;
                            isPatternConfirmed = false;
                            tvTitle.setText(R.string.new_set_a_security_question);
                            tvNotice.setText(R.string.new_set_a_security_question_detail);
                            confirmPatternView.setVisibility(View.GONE);
                            llSecurityQuestion.setVisibility(View.VISIBLE);
                            tvNext.setText(R.string.sm_done);
                        } else {
                            if (isQuestionStep) {
                                submitAnswer();
                            }
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * Lollipop and newer colour the status bar directly, white with light icons from Marshmallow
     * on; older versions fall back to setStatusBarBackground, which only acts from KitKat.
     */
    private void setupStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            }else{
                window.setStatusBarColor(Color.BLACK);
            }

        } else {
            setStatusBarBackground(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        ((ImageView)findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_orange_1));
    }
    /**
     * init UI for activity
     */
    private void initViews() {

        //init font use in app
        typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        btnBack = (FrameLayout) findViewById(R.id.icon_back);
        btnCancelReset = (FrameLayout) findViewById(R.id.btn_cancel_reset);
        btnNext = (FrameLayout) findViewById(R.id.btn_next);

        edtAnswer = (EditText) findViewById(R.id.edt_answer);

        oldPatternView = (PatternsLockView) findViewById(R.id.lv_old_pass);
        newPatternView = (PatternsLockView) findViewById(R.id.lv_new_pass);
        confirmPatternView = (PatternsLockView) findViewById(R.id.lv_new_pass_again);

        spinnerQuestion = (Spinner) findViewById(R.id.spinner_question);

        tvTitle = (TextView) findViewById(R.id.tv_create_new);
        tvNotice = (TextView) findViewById(R.id.tv_create_notice);
        llSecurityQuestion = (LinearLayout) findViewById(R.id.ll_security_question);

        tvCancelReset = (TextView) findViewById(R.id.tv_cancel_reset);
        tvNext = (TextView) findViewById(R.id.tv_next);

        //event click button
        btnBack.setOnClickListener(onClickListener);
        btnCancelReset.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);

        //setting UI for Set Password, Reset Password, Edit Password
        if (isResetPassword) { // show security question when reset

            oldPatternView.setVisibility(View.GONE);
            newPatternView.setVisibility(View.GONE);
            confirmPatternView.setVisibility(View.GONE);
            llSecurityQuestion.setVisibility(View.VISIBLE);
            findViewById(R.id.ic_app_lock).setVisibility(View.GONE);

            //title
            tvTitle.setText(R.string.bd_lk_pwd_reset_btn);
            tvNotice.setText(R.string.new_please_select_and_answer_your_security_questions);
            btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
            btnNext.invalidate();
            tvNext.setTextColor(getResources().getColor(R.color.color_white));
        }

        // This block runs after the reset block, so if both extras are true its visibility and
        // title settings win for the views it touches.
        if (isEditPassword) {
            oldPatternView.setVisibility(View.VISIBLE);
            newPatternView.setVisibility(View.GONE);
            confirmPatternView.setVisibility(View.GONE);
            llSecurityQuestion.setVisibility(View.GONE);
            // Loads the saved pattern string so onPatternComplete of the old view can compare the
            // drawn pattern against it.
            password = preferences.getString("password", null);

            tvTitle.setText(R.string.new_enter_old_password);
            tvNotice.setVisibility(View.INVISIBLE);
        }

        //verify old pattern
        oldPatternView.setGestureCallback(new PatternsLockView.GestureCallback() {
            @Override
            public void onPatternCleared() {
                // The flag is set by onPatternComplete on a match, so a clear after a correct
                // pattern advances to the new-pattern step and a clear after a wrong one restores
                // the prompt.
                if (isOldPatternVerified) {
                    // old pattern is correct
                    oldPatternView.setVisibility(View.GONE);
                    newPatternView.setVisibility(View.VISIBLE);
                    tvTitle.setText(R.string.pc_pattern_change_head);
                    tvNotice.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setText(R.string.new_enter_old_password);
                }
            }

            @Override
            public void onNodeAdded(int[] numbers) {
                // Shows the release-finger hint as soon as the first node is touched; later nodes
                // leave the title alone.
                if (numbers.length == 1) {
                    tvTitle.setText(R.string.pc_release_finger);
                }
            }

            @Override
            public void onPatternComplete(int[] numbers) {

                // Patterns are compared as strings from AppUtils.patternToString, the same form in
                // which they are saved.
                if (password.equals(AppUtils.patternToString(numbers))) {
                    password = "";
                    isOldPatternVerified = true;
                    oldPatternView.resetPattern(true, false, true, 0);
                } else {
                    oldPatternView.resetPattern(true, true, true, 0);
                    tvTitle.setText(R.string.pc_pattern_change_not_match);
                }

            }
        });

        newPatternView.setGestureCallback(new PatternsLockView.GestureCallback() {
            @Override
            public void onPatternCleared() {
                // Clearing the new pattern is what moves the screen to the confirm view, so the
                // confirm step appears only after the view reports the pattern cleared.
                tvTitle.setText(R.string.pc_pattern_change_confirm);
                newPatternView.setVisibility(View.GONE);
                confirmPatternView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNodeAdded(int[] numbers) {
                if (numbers.length == 1) {
                    tvTitle.setText(R.string.pc_release_finger);
                }
            }

            @Override
            public void onPatternComplete(int[] numbers) {
                // Patterns with fewer than three nodes are rejected, e.g. a two-node pattern
                // leaves password unchanged and shows the at-least-three-dots message.
                if (numbers.length < 3) {
                    newPatternView.resetPattern(false, false, false, 0);
                    tvTitle.setText(R.string.pc_at_least_3dots);
                } else {
                    password = AppUtils.patternToString(numbers);
                    if (password != null) {
                        newPatternView.resetPattern(true, false, true, 0);
                        tvTitle.setText(R.string.pc_pattern_save);
                        // Once a valid pattern is drawn the cancel button becomes Reset, letting
                        // the user start the pattern over via resetPattern.
                        isCancelMode = false;
                        tvCancelReset.setText(R.string.pc_reset);
                    }
                }
            }
        });

        confirmPatternView.setGestureCallback(new PatternsLockView.GestureCallback() {
            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onNodeAdded(int[] numbers) {
                if (numbers.length == 1) {
                    tvTitle.setText(R.string.pc_release_finger);
                }
            }

            @Override
            public void onPatternComplete(int[] numbers) {

                confirmPassword = AppUtils.patternToString(numbers);
                // Matching the new pattern enables Next by switching it to the normal background
                // with white text; a mismatch keeps isPatternConfirmed false and shows the
                // not-match message.
                if (password.equals(confirmPassword)) {
                    btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
                    btnNext.invalidate();
                    tvNext.setTextColor(getResources().getColor(R.color.color_white));
                    tvTitle.setText(R.string.pc_new_unlock_pattern);
                    confirmPatternView.resetPattern(true, false, false, 0);
                    isPatternConfirmed = true;
                } else {
                    confirmPatternView.resetPattern(true, true, true, 0);
                    tvTitle.setText(R.string.pc_pattern_change_not_match);


                }
            }
        });

        //setting security question
        SecurityQuestionAdapter adapter = new SecurityQuestionAdapter(getApplicationContext(), R.layout.item_security_question_row_spn, getResources().getStringArray(R.array.question_arrays));
        spinnerQuestion.setAdapter(adapter);


        edtAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

                // Pressing Done on the keyboard submits the answer the same way Next does;
                // returning false leaves the action unconsumed so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAnswer();
                }
                return false;
            }
        });
    }

    private void applyFonts(){
        new TextFontApplier(this).applyFont(tvTitle);
        new TextFontApplier(this).applyLabelFont(tvCancelReset);
        new TextFontApplier(this).applyLabelFont(tvNext);
        new TextFontApplier(this).applyFont(tvNotice);
        new TextFontApplier(this).applyLabelFont((TextView) findViewById(R.id.title_name));
    }
    /**
     * check the security answer when resetting, otherwise store password and security question
     */
    private void submitAnswer() {

        if (edtAnswer.getText().toString().length() == 0) {
            SnackbarManager.show(Snackbar.with(this).text(R.string.new_answer_is_not_empty).actionLabel(R.string.bd_close).textTypeface(typeface).actionColor(Color.parseColor("#FF8A80")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
        } else {
            if (isResetPassword) {
                // Both lookups default to an empty string, so with nothing stored neither can
                // match the selected question, as spinner entries come from the question array.
                boolean questionMatches = preferences.getString("question", "").equals(spinnerQuestion.getSelectedItem().toString());
                boolean answerMatches = preferences.getString("answer", "").equals(edtAnswer.getText().toString());
                if (questionMatches && answerMatches) {
                    llSecurityQuestion.setVisibility(View.GONE);
                    newPatternView.setVisibility(View.VISIBLE);
                    confirmPatternView.setVisibility(View.GONE);
                    tvTitle.setText(R.string.pc_pattern_change_head);
                    tvNotice.setText(R.string.pc_lock_pattern_prompt);
                    btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dim));
                    btnNext.invalidate();
                    tvNext.setTextColor(getResources().getColor(R.color.color_text_item_setting));
                } else {
                    //reset data edit text
                    edtAnswer.setText("");
                    SnackbarManager.show(Snackbar.with(this).text(R.string.new_question_or_answer_do_not_match).actionLabel(R.string.bd_close).textTypeface(typeface).actionColor(Color.parseColor("#FF8A80")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
                }

            } else {
                // save data to shared preferences
                SharedPreferences.Editor editor = preferences.edit();
                // Saving the three values in one editor keeps them written together by a single
                // apply call.
                editor.putString("password", password);
                editor.putString("question", spinnerQuestion.getSelectedItem().toString());
                editor.putString("answer", edtAnswer.getText().toString());

                editor.apply();

                //goto home in first time
                if (!isEditPassword) {
                    Intent intent = new Intent(this, ActivityAppsLockHome.class);
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    /**
     * Makes the status bar translucent and sizes the given placeholder view to the status bar
     * height so its colour shows behind it; below KitKat nothing changes.
     */
    public void setStatusBarBackground(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }
    /**
     * Clears both drawn patterns and returns to the new-pattern step. In reset mode the question
     * stays hidden because it was already answered, and isCancelMode is left false, so the button
     * keeps acting as Reset. Otherwise every step flag is cleared, the buttons get their cancel
     * and confirm labels back, and the answer field and question selection are emptied.
     */
    public void resetPattern() {

        newPatternView.resetPattern(false, false, false, 0);
        confirmPatternView.resetPattern(false, false, false, 0);

        if (isResetPassword) {

            // Dropping the confirmation prevents a later Next from saving a pattern that was
            // cleared.
            isPatternConfirmed = false;
            llSecurityQuestion.setVisibility(View.GONE);
            newPatternView.setVisibility(View.VISIBLE);
            confirmPatternView.setVisibility(View.GONE);
            tvTitle.setText(R.string.pc_pattern_change_head);
            tvNotice.setText(R.string.pc_lock_pattern_prompt);
            // Next is dimmed again until a new pattern is confirmed, matching the state that
            // submitAnswer sets after a correct answer.
            btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dim));
            btnNext.invalidate();
            tvNext.setTextColor(getResources().getColor(R.color.color_text_item_setting));
        } else {
            isCancelMode = true;
            isPatternConfirmed = false;
            isQuestionStep = false;
            btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dim));
            btnNext.invalidate();
            tvCancelReset.setText(R.string.sm_btn_cancel);
            tvTitle.setText(R.string.pc_pattern_change_head);
            tvNext.setText(R.string.pc_button_confirm);
            newPatternView.setVisibility(View.VISIBLE);
            confirmPatternView.setVisibility(View.GONE);
            llSecurityQuestion.setVisibility(View.GONE);
            tvNext.setTextColor(getResources().getColor(R.color.color_text_item_setting));

            edtAnswer.setText("");
            // Returns the question spinner to its first entry so no earlier choice carries into
            // the next attempt.
            spinnerQuestion.setSelection(0);

        }
    }

    /**
     * Reads the platform "status_bar_height" dimension by name; if the resource is not found the
     * id is 0 and the method returns 0, leaving the placeholder view with no height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_lock_set_password);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Both extras default to false, so an intent without them runs the first-time set
            // flow.
            isResetPassword = bundle.getBoolean("reset_password", false);
            isEditPassword = bundle.getBoolean("edit_password", false);
        }

        // Must be opened before initViews, which reads the saved password in edit mode.
        preferences = getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE);
        initViews();
        setupStatusBar();
        applyFonts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime to run garbage collection after the activity is destroyed.
        Runtime.getRuntime().gc();

    }
}
