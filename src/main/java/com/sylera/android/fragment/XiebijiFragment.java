/*
 * Shows one question in review mode together with the user's note on it, and lets the user edit or
 * delete that note. setData reads the question from the hosting DatiActivity and fills the title,
 * difficulty rating, analysis and correct answer. It then adds one button per option to content,
 * marking the correct options and the user's wrong picks. The edit and delete buttons lead to
 * dialogs that change the note on the shared timu object, write it back through FinalDb, and
 * update the biji view so the screen matches the stored row.
 */
package com.sylera.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.sylera.android.DatiActivity;
import com.sylera.android.R;
import com.sylera.android.TikuApplication;
import com.sylera.android.entity.Timu;
import com.sylera.android.util.Util;

import java.util.Arrays;
import java.util.List;

public class XiebijiFragment extends BaseFragment {

    /**
     * fx is the label for the analysis and is hidden along with fenxi when there is none; biji
     * shows the saved note and also prefills the edit dialog.
     */
    private TextView fenxi, fx, daan, biji, title;
    private RatingBar rb;
    private InputMethodManager imm;
    private LinearLayout content;

    /**
     * Option button padding in pixels, converted from dp in onViewCreated; right also sets the gap
     * between a button's icon and its text.
     */
    private int left, top, right, bottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biji_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fenxi = aQuery.id(R.id.fenxi).getTextView();
        fx = aQuery.id(R.id.fx).getTextView();
        daan = aQuery.id(R.id.daan).getTextView();
        content = (LinearLayout) view.findViewById(R.id.content);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        title = aQuery.id(R.id.title).getTextView();
        biji = aQuery.id(R.id.biji).getTextView();
        rb = (RatingBar) view.findViewById(R.id.rb);
        // Both buttons are routed to this fragment's onClick, which tells them apart by view id.
        aQuery.id(R.id.edit).clicked(this);
        aQuery.id(R.id.delete).clicked(this);
        left = Util.dp2px(getActivity(), 20);
        right = Util.dp2px(getActivity(), 10);
        top = Util.dp2px(getActivity(), 10);
        bottom = Util.dp2px(getActivity(), 10);
        // Called last, so every view field and padding value above is already set when the option
        // buttons are built.
        setData();
    }

    /**
     * Opens the note editor, prefilled with the current note; saving writes the note and its time
     * to the database, and cancelling only closes the dialog.
     */
    private void createAlert() {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        // Touching outside does not close the dialog, so only save or cancel dismiss it, and both
        // hide the keyboard first.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_layout);
        final EditText msg = (EditText) dialog.findViewById(R.id.msg);
        final TextView index = (TextView) dialog.findViewById(R.id.index);
        msg.setText(biji.getText());
        // The counter shows the current length against 255, e.g. a 12-character note reads
        // "12/255"; afterTextChanged keeps it updated as the user types.
        index.setText(biji.getText().length() + "/255");
        // Places the cursor after the prefilled text so typing continues the existing note.
        Selection.setSelection(msg.getText(), msg.getText().length());
        msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                index.setText(s.length() + "/255");
            }
        });
        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input of only whitespace counts as empty: a toast is shown and the dialog stays
                // open.
                if (TextUtils.isEmpty(msg.getText().toString().trim())) {
                    Util.ShowToast(getActivity(), "请输入笔记内容");
                } else {
                    // The keyboard is hidden while msg still has a window token, before dismiss
                    // removes the dialog window.
                    imm.hideSoftInputFromWindow(msg.getWindowToken(), 0);
                    dialog.dismiss();
                    // Stores the untrimmed text with a new timestamp, copies it into biji, then
                    // writes the whole timu row back.
                    timu.setBiji(msg.getText().toString());
                    timu.setBiji_time(System.currentTimeMillis());
                    biji.setText(msg.getText().toString());
                    TikuApplication.getInstance().getFinalDb().update(timu);
                }
            }
        });
        dialog.findViewById(R.id.cancell).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(msg.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog spans the screen minus 20 dp on each side; on a 1080 px wide screen where
        // dp2px gives 60, the width is 1080 - 120 = 960 px.
        params.width = dm.widthPixels - Util.dp2px(getActivity(), 20) * 2;
        window.setAttributes(params);
        dialog.show();
        // Requested after show() so msg is already in a visible window; the forced toggle asks a
        // second time for the keyboard to appear.
        imm.showSoftInput(msg, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the edit and delete ids are checked here.
        super.onClick(v);
        if (v.getId() == R.id.edit) {
            createAlert();
        } else if (v.getId() == R.id.delete) {
            // The confirmation is offered only when a non-blank note exists; otherwise a toast
            // explains that there is nothing to delete.
            if (TextUtils.isEmpty(biji.getText().toString().trim())) {
                Util.ShowToast(getActivity(), "你还没有添加这道题的笔记！");
            } else {
                createAlertDelete();
            }
        }
    }

    /**
     * Asks for confirmation; on confirm the note becomes an empty string in both the row and the
     * view, while biji_time is left as it was.
     */
    private void createAlertDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确定删除这道题的笔记内容？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                timu.setBiji("");
                TikuApplication.getInstance().getFinalDb().update(timu);
                Util.ShowToast(getActivity(), "删除成功！");
                biji.setText("");
                // Remeasures the note view now that its text is empty.
                biji.requestLayout();
            }
        });
        // With a null listener the cancel button just closes the dialog and changes nothing.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * The question on screen, set by setData; both dialogs change it and pass the same object to
     * FinalDb update.
     */
    private Timu timu;

    private void setData() {
        // Requires the host to be a DatiActivity; this cast is outside the try, so a different
        // host fails here instead of being logged.
        timu = ((DatiActivity) getActivity()).timus;
        try {
            String t_type = "";
            // Type 0 is single choice and 1 is multiple choice; any other type gets no title
            // prefix and no option buttons.
            if (timu.getT_type() == 0) {
                t_type = "【单选题】\n";
            } else if (timu.getT_type() == 1) {
                t_type = "【多选题】\n";
            }
            // Updates the activity's shared favourite button so it reflects this question's
            // is_favour flag.
            DatiActivity.getShoucang().setText(
                    (timu.getIs_favour() == 0 ? "收藏" : "已收藏"));
            DatiActivity.getShoucang().setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.shoucang, 0, 0);
            title.setText(t_type + timu.getTitle());
            rb.setRating(timu.getNandu());
            // With no analysis, both the text and its label are hidden.
            if (TextUtils.isEmpty(timu.getFenxi())) {
                fenxi.setVisibility(View.GONE);
                fx.setVisibility(View.GONE);
            } else {
                fenxi.setText(getString(timu.getFenxi()));
            }
            daan.setText(getAnswer());
            String my_answer = timu.getMy_answer();
            biji.setText(timu.getBiji());
            // Options are stored as one string separated by '|', which is escaped because split
            // takes a regular expression.
            String[] selectors = timu.getSelectors().split("\\|");
            String answer = timu.getAnswer();
            int length = selectors.length;
            if (timu.getT_type() == 0) {
                for (int i = 0; i < length; i++) {
                    createSelectors(selectors[i], i, length, answer, my_answer);
                }
            } else if (timu.getT_type() == 1) {
                // my_answers stays null when the user gave no answer; createMultiSelectors then
                // marks only the correct options.
                List<String> my_answers = null;
                if (!TextUtils.isEmpty(my_answer)) {
                    my_answers = java.util.Arrays.asList(my_answer.split("\\|"));
                }
                List<String> answers = java.util.Arrays.asList(answer.split("\\|"));
                for (int i = 0; i < length; i++) {
                    createMultiSelectors(selectors[i], i, length, answers, my_answers);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the remaining steps are skipped, so the screen can be
            // left partly filled.
            AQUtility.debug(e);
        }
    }

    /**
     * Builds the correct-answer line from the first character of each '|'-separated answer,
     * uppercased: "a. x|c. y" gives "正确答案：AC".
     */
    private String getAnswer() {
        StringBuffer sb = new StringBuffer();
        String[] answer = timu.getAnswer().split("\\|");
        sb.append("正确答案：");
        for (int i = 0; i < answer.length; i++) {
            sb.append(answer[i].substring(0, 1).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Adds one multiple-choice option. Every correct option gets the tick icon, in green only if
     * the user also chose it; an option the user chose that is not correct gets the cross icon in
     * red; anything else keeps the grey unselected look.
     */
    private void createMultiSelectors(String text, int index, int length, List<String> answers, List<String> my_answers) {
        Button button = new Button(getActivity());
        button.setPadding(left, top, right, bottom);
        button.setBackgroundResource(R.drawable.list_back);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setTextColor(0xff666666);
        button.setCompoundDrawablePadding(right);
        button.setText(text);
        // The button is added before its icon is chosen; weixuan is the default that the branches
        // below may replace.
        content.addView(button);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0,
                0, 0);
        if (answers.contains(text)) {
            if (my_answers != null && my_answers.contains(text)) {
                button.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.dadui, 0, 0, 0);
                button.setTextColor(0xff04D317);
            } else {
                button.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.dadui, 0, 0, 0);
            }
        } else {
            if (my_answers != null) {
                if (my_answers.contains(text)) {
                    button.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.dacuo, 0, 0, 0);
                    button.setTextColor(0xffE84848);
                }
            }
        }
        // A divider follows every option except the last, e.g. with 4 options, indices 0 to 2 get
        // one.
        if (index < (length - 1)) {
            TextView line = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            line.setBackgroundColor(0xffDDDDDD);
            // The divider is 1 px tall, full width, and indented 50 dp from the left.
            params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
            line.setLayoutParams(params);
            content.addView(line);
        }
    }

    /**
     * Adds one single-choice option, matched to the answers by comparing full option text. The
     * correct option is green with a tick. If the user's answer differs, the option they picked
     * becomes red with a cross. With answer "B" and my_answer "C", B is green, C is red and the
     * rest stay grey.
     */
    private void createSelectors(String text, int index, int length, String answer, String my_answer) {
        Button button = new Button(getActivity());
        button.setPadding(left, top, right, bottom);
        button.setBackgroundResource(R.drawable.list_back);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setTextColor(0xff666666);
        button.setCompoundDrawablePadding(right);
        button.setText(text);
        if (text.equals(answer)) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dadui, 0,
                    0, 0);
            button.setTextColor(0xff04D317);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weixuan, 0,
                    0, 0);
        }
        // When the user answered correctly this block is skipped, so the correct option keeps its
        // green tick.
        if (!answer.equals(my_answer)) {
            if (text.equals(my_answer)) {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dacuo,
                        0, 0, 0);
                button.setTextColor(0xffE84848);
            }
        }
        content.addView(button);
        if (index < (length - 1)) {
            TextView line = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            line.setBackgroundColor(0xffDDDDDD);
            params.setMargins(Util.dp2px(getActivity(), 50), 0, 0, 0);
            line.setLayoutParams(params);
            content.addView(line);
        }
    }

    /**
     * Returns the analysis with its first two characters in grey at 1.2 times the size; empty text
     * comes back unstyled.
     */
    private SpannableStringBuilder getString(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        if (!TextUtils.isEmpty(text)) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff666666);
            // Covers characters 0 and 1; EXCLUSIVE_INCLUSIVE makes text inserted exactly at index
            // 2 take on the style.
            builder.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
            builder.setSpan(sizeSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

}
