/*
 * Shows the answer options of one MCQ, labelled A., B. and so on. While the question is unanswered
 * (question type 0 or less), every option is drawn bordered and neutral. The first tap records the
 * choice: it stores the 1-based pick in question type, writes the answer with its correctness and
 * a UTC timestamp through DBHelper, rebinds every row and calls questionFragment.showData(). Once
 * answered, the correct option gets a tick and the correct colour, a wrong pick gets a cross and
 * the wrong colour, and the rest stay plain.
 */
package com.valvorix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.R;
import com.valvorix.database.DBHelper;
import com.valvorix.fragments.QuestionFragment;
import com.valvorix.models.QuestionAnswerResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgStatus;
        private TextView txtOption, txtCharacter;
        private LinearLayout llOption;

        public ViewHolder(View itemView) {
            super(itemView);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            txtOption = itemView.findViewById(R.id.txtOption);
            txtCharacter = itemView.findViewById(R.id.txtCharacter);
            llOption = itemView.findViewById(R.id.llOption);
        }
    }

    private final LayoutInflater inflater;
    private final Activity mContext;
    private QuestionAnswerResponse.Data.MCQData questionData;
    private QuestionFragment questionFragment;
    private DBHelper dbHelper;
    /**
     * Labels come from this array by position, so a question can have at most 26 options before
     * the lookup goes out of bounds.
     */
    private char[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final ArrayList<QuestionAnswerResponse.Data.MCQData.Answer> optionList;
    /**
     * This flag makes only the first tap on this adapter instance count. Later taps are ignored
     * even though the listeners stay attached.
     */
    private boolean isOptionSelected = false;
    /**
     * The type is passed through unchanged to insertUserAnswer with each recorded answer.
     */
    private int type;

    public OptionAdapter(Activity context, ArrayList<QuestionAnswerResponse.Data.MCQData.Answer> list, QuestionAnswerResponse.Data.MCQData questionData, QuestionFragment fragment, int type) {
        this.mContext = context;
        this.optionList = list;
        this.questionData = questionData;
        this.inflater = LayoutInflater.from(context);
        this.questionFragment = fragment;
        this.dbHelper = DBHelper.getInstance(context);
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_options, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final QuestionAnswerResponse.Data.MCQData.Answer data = optionList.get(position);
        // For example, position 2 is labelled "C.".
        holder.txtCharacter.setText(letters[position] + ".");
        holder.txtOption.setText(data.getAnsweropt());
        // A question type above zero holds the 1-based index of the option the user picked
        if(questionData.getQuestion_type() > 0) {
            // Both branches set the background, padding, colours and icon visibility, because a
            // recycled row may come from the other state.
            holder.llOption.setBackgroundResource(0);
            holder.llOption.setPadding(20,0,20,0);
            holder.imgStatus.setPadding(0,0,0,0);
            holder.txtOption.setPadding(0,0,0,0);
            holder.txtCharacter.setPadding(0,0,0,0);
            // The correct option is marked whether or not the user picked it.
            if (data.getIsCorrect() == 1) {
                holder.imgStatus.setImageResource(R.drawable.ic_true);
                holder.imgStatus.setVisibility(View.VISIBLE);
                holder.txtOption.setTextColor(mContext.getResources().getColor(R.color.correct_ring));
                holder.txtCharacter.setTextColor(mContext.getResources().getColor(R.color.correct_ring));
            } else {
                // A stored question type of 3 means position 2 (option C) was picked. If that
                // option is not correct, it gets the cross.
                if(questionData.getQuestion_type()-1==position) {
                    holder.imgStatus.setImageResource(R.drawable.ic_false);
                    holder.imgStatus.setVisibility(View.VISIBLE);
                    holder.txtOption.setTextColor(mContext.getResources().getColor(R.color.wrong_ring));
                    holder.txtCharacter.setTextColor(mContext.getResources().getColor(R.color.wrong_ring));
                } else {
                    holder.imgStatus.setVisibility(View.INVISIBLE);
                    holder.txtOption.setTextColor(mContext.getResources().getColor(R.color.textcolor_dark));
                    holder.txtCharacter.setTextColor(mContext.getResources().getColor(R.color.textcolor_dark));
                }
            }
        } else {
            holder.llOption.setBackgroundResource(R.drawable.rounded_rect_white_border);
            holder.llOption.setPadding(20,5,20,5);
            holder.imgStatus.setPadding(0,20,0,20);
            holder.txtOption.setPadding(0,20,0,20);
            holder.txtCharacter.setPadding(0,20,0,20);
            holder.txtOption.setTextColor(mContext.getResources().getColor(R.color.textcolor_dark));
            holder.txtCharacter.setTextColor(mContext.getResources().getColor(R.color.textcolor_dark));
            holder.imgStatus.setVisibility(View.INVISIBLE);
        }
        holder.llOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOptionSelected) {
                    isOptionSelected = true;
                    // The pick is stored as a 0-based position on the option and as position + 1
                    // on the question, so 0 still means unanswered. Picking A stores 1.
                    data.setUserSelection(position);
                    questionData.setQuestion_type(position+1);
                    int isCorrectSelection = 0;
                    if (data.getIsCorrect() == 1) {
                        isCorrectSelection = 1;
                    }
                    Calendar calendar = Calendar.getInstance();
                    // Locale.US keeps the digits ASCII, and the UTC zone makes the stored time
                    // independent of the device's time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String time = sdf.format(calendar.getTime());
                    // The answer is saved before the rows are rebound and the fragment is told to
                    // refresh.
                    dbHelper.insertUserAnswer(data, type, questionData, isCorrectSelection, time);
                    // Rebinding all rows moves every option into the answered branch, which now
                    // shows the tick and the cross.
                    notifyDataSetChanged();
                    questionFragment.showData();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // One row per option in the list given to the constructor.
        return optionList.size();
    }
}
