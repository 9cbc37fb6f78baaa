/*
 * Feeds a fixed array of security question strings to a spinner. getItem and getQuestion read the
 * same array that was passed to the constructor. getView inflates
 * item_security_question_row_spn_dropdown for the selected item, and getDropDownView inflates
 * item_security_question_row_spn for list rows. Both apply the font through TextFontApplier.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

public class SecurityQuestionAdapter extends ArrayAdapter {
    private String[] questions;
    private Context context;
    public SecurityQuestionAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.questions = objects;
        this.context = context;
    }



    /**
     * Throws ArrayIndexOutOfBoundsException for a position outside the questions array.
     */
    public String getQuestion(int pos) {
        return questions[pos];
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when none is recycled; text and font are set on every call because a
        // recycled row may still show another question.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_security_question_row_spn, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.row_spn_tv);
        new TextFontApplier(context).applyFont(textView);
        textView.setText(questions[position]);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Returns the question string itself, the same value getQuestion gives.
        return getQuestion(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_security_question_row_spn_dropdown, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.row_spn_tv_dropdown);
        new TextFontApplier(context).applyFont(textView);
        textView.setText(questions[position]);
        return convertView;
    }
}
