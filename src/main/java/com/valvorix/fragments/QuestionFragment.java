/*
 * Shows one multiple-choice question as a page of a ViewPager. newInstance packs the question and
 * its counters into the fragment arguments. onCreateView reads them back and fills in the question
 * text and image, the answer options, the reference text and link, and the bookmark icon. The
 * explanation panel starts hidden and is shown only when showData is called after the view exists.
 * Each bookmark tap is saved through DBHelper. The pager itself is kept in a static field, so
 * every instance shares it.
 */
package com.valvorix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvorix.OBGYApp;
import com.valvorix.R;
import com.valvorix.activities.ReferenceLinkActivity;
import com.valvorix.adapters.OptionAdapter;
import com.valvorix.customviews.LinkEnabledTextView;
import com.valvorix.customviews.TextLinkClickListener;
import com.valvorix.database.DBHelper;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

public class QuestionFragment extends Fragment {

    /**
     * Argument keys are used only by newInstance and onCreateView, so a key must match between the
     * put and the get.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_QUESTION_LIST = "ARG_QUESTION_LIST";
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_SUBJECT_TYPE = "SUBJECT_TYPE";
    private static final String ARG_QUESTION_LIMIT = "LIMIT";
    private static final String ARG_GROUP_POSTION = "ARG_GROUP_POSTION";
    private Animation animation;
    private QuestionAnswerResponse.Data.MCQData questionData;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private RecyclerView recyclerUpdates;
    private LinearLayout lnrExplanatoryImage, lnrAnswerExplanation;
    private LinearLayout lnrExplanatoryAnswerText;
    private LinearLayout ll_reference;
    private TextView txtQuestionCount;
    private TextView txtReferenceLink;
    private View rootView;
    private TextView txtQuestion;
    private ImageView imgExplanatoryAnswer;
    private RelativeLayout lnrExplanatoryAnswer;
    private LinearLayout lnrQuestion;
    private LinkEnabledTextView txtExplanatoryAnswer;
    private LinkEnabledTextView txtReferenceText;
    private boolean isOptionSelected = false;
    private ImageView imgQuestionImage;
    private LinearLayout lnrQuestionFragment;
    private NestedScrollView scrollView;
    OptionAdapter adapter;
    int qNumber;
    private SignUpResponse.SignUpData data;
    LinearLayoutManager layoutManager;
    int type, groupPosition;
    /**
     * Static, so each newInstance call overwrites it for all instances, and it is not saved in the
     * argument Bundle.
     */
    private static ViewPager viewPager;
    private int questionLimit = 0;
    private DBHelper dbHelper;
    private ImageView imgBookmark;
    /**
     * 1 means bookmarked and 0 means not; it starts from questionData and each tap on imgBookmark
     * flips it.
     */
    private int isBookmarked = 0;

    /**
     * The question must be Serializable because it travels in the Bundle; vp is stored statically
     * rather than in args.
     */
    public static QuestionFragment newInstance(int sectionNumber, QuestionAnswerResponse.Data.MCQData questionListDatas, int limit, ViewPager vp, int type, int groupPosition) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable(ARG_QUESTION_LIST, questionListDatas);
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_QUESTION_LIMIT, limit);
        args.putInt(ARG_GROUP_POSTION, groupPosition);
        viewPager = vp;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_questions, container, false);

        // getArguments is non-null only when the fragment was built through newInstance, so that
        // factory is the required entry point.
        this.questionData =(QuestionAnswerResponse.Data.MCQData) getArguments().getSerializable(ARG_QUESTION_LIST);
        this.questionLimit = getArguments().getInt(ARG_QUESTION_LIMIT);
        this.groupPosition = getArguments().getInt(ARG_GROUP_POSTION);
        qNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        type = getArguments().getInt(ARG_TYPE);
        scrollView = rootView.findViewById(R.id.scrollView);
        lnrQuestionFragment = rootView.findViewById(R.id.lnrQuestionFragment);
        imgQuestionImage = rootView.findViewById(R.id.img_QuestionImage);
        lnrQuestion = rootView.findViewById(R.id.lnr_question);
        txtQuestionCount = rootView.findViewById(R.id.txt_question_count);
        lnrExplanatoryImage = rootView.findViewById(R.id.lnrExplanatoryImage);
        imgExplanatoryAnswer = rootView.findViewById(R.id.imgExplanatoryAnswer);
        txtQuestion = rootView.findViewById(R.id.txt_question);
        recyclerUpdates = rootView.findViewById(R.id.recyclerUpdates);
        lnrAnswerExplanation = rootView.findViewById(R.id.lnrAnswerExplanation);
        lnrExplanatoryAnswer = rootView.findViewById(R.id.lnrExplanatoryAnswer);
        lnrExplanatoryAnswerText = rootView.findViewById(R.id.lnr_explanatory_answer_text);
        txtExplanatoryAnswer = rootView.findViewById(R.id.txt_un_attempted_explanatory_answer);
        txtReferenceText = rootView.findViewById(R.id.txt_reference_text);
        txtReferenceLink = rootView.findViewById(R.id.txt_reference_link);
        imgBookmark = rootView.findViewById(R.id.imgBookmark);
        ll_reference = rootView.findViewById(R.id.ll_reference);
        layoutManager = Utility.getLayoutManager(getActivity());
        data = SharedPreferenceUtil.getUserData(getActivity(), "user_data");
        recyclerUpdates.setLayoutManager(layoutManager);
        try {
            if (viewPager != null) {
                // Hand the drag to the pager or the scroll view depending on its dominant direction
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    // Raw screen coordinates of ACTION_DOWN; each ACTION_MOVE measures its total
                    // drift from this point, not from the previous move.
                    int downX, downY;
                    int dragthreshold = 30;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = (int) event.getRawX();
                                downY = (int) event.getRawY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int distanceX = Math.abs((int) event.getRawX() - downX);
                                int distanceY = Math.abs((int) event.getRawY() - downY);
                                // Example: moving 12 px sideways and 45 px down gives distanceY 45
                                // > 12 and > 30, so the scroll view keeps the vertical drag. Moves
                                // within 30 px on both axes, or with equal distances, change
                                // nothing, and the previous setting stays.
                                if (distanceY > distanceX && distanceY > dragthreshold) {
                                    viewPager.requestDisallowInterceptTouchEvent(false);
                                    scrollView.requestDisallowInterceptTouchEvent(true);
                                } else if (distanceX > distanceY && distanceX > dragthreshold) {
                                    viewPager.requestDisallowInterceptTouchEvent(true);
                                    scrollView.requestDisallowInterceptTouchEvent(false);
                                }
                                break;
                            // Both flags are cleared when the finger lifts, so the next gesture
                            // starts with neither view locked.
                            case MotionEvent.ACTION_UP:
                                scrollView.requestDisallowInterceptTouchEvent(false);
                                viewPager.requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the pager still runs its
                        // own paging.
                        return false;
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        dbHelper = DBHelper.getInstance(rootView.getContext());
        options = OBGYApp.getInstance().getDisplayImageOptions();

        // questionData is used here and again for the reference URL outside the null check below,
        // so the arguments must carry a question.
        setExplanatoryAnswer(questionData.getExplanation());
        // Example: qNumber 3 and questionLimit 20 display "3 of 20".
        txtQuestionCount.setText(qNumber + " of " + questionLimit);

        // Hidden until showData reveals it.
        lnrAnswerExplanation.setVisibility(View.GONE);
        if (questionData != null) {
            // Only an empty URL hides the image; getImageUrl must not be null here.
            if (questionData.getImageUrl().equalsIgnoreCase("")) {
                imgQuestionImage.setVisibility(View.GONE);
            } else {
                // The URL goes through Utility.encodeImageURLForSpecialCharacter before loading.
                // ImageLoader then fills the view asynchronously using the app-wide display
                // options.
                imageLoader.displayImage(Utility.encodeImageURLForSpecialCharacter(questionData.getImageUrl()), imgQuestionImage, options);
                imgQuestionImage.setVisibility(View.VISIBLE);
            }
            txtQuestion.setText(questionData.getQuestion());

            // A tapped link in the reference text opens ReferenceLinkActivity with the clicked
            // string as the REFERENCE_LINK extra, sliding in from the left.
            txtReferenceText.setOnTextLinkClickListener(new TextLinkClickListener() {

                @Override
                public void onTextLinkClick(View textView, final String clickedString) {
                    Intent intent = new Intent(getActivity(), ReferenceLinkActivity.class);
                    intent.putExtra(Utility.REFERENCE_LINK, clickedString);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });

            if (!TextUtils.isEmpty(questionData.getReference())) {
                ll_reference.setVisibility(View.VISIBLE);
                // The reference is parsed as HTML before links are gathered. The movement method
                // below is set only when not already LinkMovementMethod and links are clickable;
                // without it the link spans would not react to taps.
                txtReferenceText.gatherLinksForText(Html.fromHtml(questionData.getReference()));
                txtReferenceText.setTextColor(getResources().getColor(R.color.textcolor_dark));
                txtReferenceText.setLinkTextColor(getResources().getColor(R.color.colorPrimary));
                MovementMethod m = txtReferenceText.getMovementMethod();
                if ((m == null || !(m instanceof LinkMovementMethod))) {
                    if (txtReferenceText.getLinksClickable()) {
                        txtReferenceText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            } else {
                ll_reference.setVisibility(View.GONE);
            }

            // Both are hidden first and made visible only by the loop, so a question with no
            // imaged correct answer shows no explanatory image.
            lnrExplanatoryImage.setVisibility(View.GONE);
            imgExplanatoryAnswer.setVisibility(View.GONE);

            // Show the image of the first correct answer that has one
            for (int i = 0; i < questionData.getAnswers().size(); i++) {
                QuestionAnswerResponse.Data.MCQData.Answer ans = questionData.getAnswers().get(i);
                // Example: if answers B and D are correct and only D has an image, D's image is
                // shown. The break stops at the first match, so at most one image is loaded.
                if (ans.getIsCorrect() == 1 && ans.getImageUrl().length() > 0) {
                    imgExplanatoryAnswer.setVisibility(View.VISIBLE);
                    lnrExplanatoryImage.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(Utility.encodeImageURLForSpecialCharacter(ans.getImageUrl()), imgExplanatoryAnswer, options);
                    break;
                }

            }

            // The adapter receives the answer list, the whole question, this fragment and the type
            // argument.
            adapter = new OptionAdapter(getActivity(), questionData.getAnswers(), questionData, this, type);
            recyclerUpdates.setAdapter(adapter);


            // Only the value 1 shows the filled icon; any other value shows the outline icon.
            isBookmarked = questionData.getIs_bookmarked();

            if (isBookmarked == 1) {
                imgBookmark.setImageResource(R.drawable.ic_book_on);
            } else {
                imgBookmark.setImageResource(R.drawable.ic_book);
            }

        }

        // The link text appears only when a reference URL exists. The click listener is attached
        // either way, but a GONE view cannot be tapped.
        if (!TextUtils.isEmpty(questionData.getReferenceurl())) {
            txtReferenceLink.setText("" + questionData.getReferenceurl());
            txtReferenceLink.setVisibility(View.VISIBLE);
        } else {
            txtReferenceLink.setVisibility(View.GONE);
        }

        txtReferenceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReferenceLinkActivity.class);
                intent.putExtra(Utility.REFERENCE_LINK, questionData.getReferenceurl());
                startActivity(intent);
                // This link opens with a pull-up animation, unlike the slide-in used for links
                // inside the reference text.
                getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
            }
        });

        imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than 0 switches to 0, so the flag always ends as 0 or 1 after a
                // tap.
                if (isBookmarked == 0) {
                    isBookmarked = 1;
                    imgBookmark.setImageResource(R.drawable.ic_book_on);
                } else {
                    isBookmarked = 0;
                    imgBookmark.setImageResource(R.drawable.ic_book);
                }
                // Every tap is written to the database at once, keyed by question id, and kept in
                // questionData, so a page rebuilt from its arguments starts from the new state.
                dbHelper.setBookMarks(isBookmarked, questionData.getQuestionId());
                questionData.setIs_bookmarked(isBookmarked);

            }
        });
        return rootView;
    }

    /**
     * Must run after onCreateView has bound txtExplanatoryAnswer. A null explanation becomes an
     * empty string so Html.fromHtml always gets text. Calling it again replaces both the text and
     * the link listener.
     */
    public void setExplanatoryAnswer(String answer) {

        String text = "";

        if (answer == null) {
            text = "";
        } else {
            text = answer;
        }

        txtExplanatoryAnswer.setOnTextLinkClickListener(new TextLinkClickListener() {

            @Override
            public void onTextLinkClick(View textView, final String clickedString) {
                // A tapped link inside the explanation opens ReferenceLinkActivity with the
                // clicked string as the REFERENCE_LINK extra.
                Intent intent = new Intent(getActivity(), ReferenceLinkActivity.class);
                intent.putExtra(Utility.REFERENCE_LINK, clickedString);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
            }
        });
        txtExplanatoryAnswer.gatherLinksForText(Html.fromHtml(text));
        txtExplanatoryAnswer.setTextColor(getResources().getColor(R.color.textcolor_dark));
        txtExplanatoryAnswer.setLinkTextColor(getResources().getColor(R.color.colorPrimary));

        // Same rule as for the reference text: LinkMovementMethod is installed once and only when
        // links are clickable, so gathered links respond to taps.
        MovementMethod m = txtExplanatoryAnswer.getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod))) {
            if (txtExplanatoryAnswer.getLinksClickable()) {
                txtExplanatoryAnswer.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Reveals the explanation panel that onCreateView hid. lnrAnswerExplanation is bound only in
     * onCreateView, so calling this before the view exists would hit a null field.
     */
    public void showData() {
        lnrAnswerExplanation.setVisibility(View.VISIBLE);
    }

}
