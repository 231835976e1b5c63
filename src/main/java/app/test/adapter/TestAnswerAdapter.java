/*
 * Feeds a list of four-option questions to a list view and records the taps on each row. getView
 * fills a new or recycled row through a ViewHolder, shows only the options that have text, and
 * binds click handlers to each option's button and to its text. A tap updates three things that
 * are kept in step by position: the row's TestItemBean selection index, the button backgrounds,
 * and that question's map in answerRecords. getAnswers hands back that same list of maps, so the
 * caller reads whatever has been tapped so far.
 */
package app.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.djmclient.ui.test.bean.TestItemBean;
import com.dj.djmclient.ui.test.bean.TestQuestionData;
import com.dj.djmshare_dy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Selection lives in selectStates rather than in the views. The list reuses views as rows scroll,
 * so the views would otherwise carry another question's highlight.
 */
public class TestAnswerAdapter extends BaseAdapter {
    /**
     * Holds one TestItemBean per question, created at index 0, which means no choice; 1 to 4 stand
     * for A to D. Its size is fixed at construction from questions.size().
     */
    private List<TestItemBean> selectStates = new ArrayList<>();
    private Context context;
    /**
     * Source of the row count, titles and option texts; a row's position indexes this list,
     * selectStates and answerRecords alike.
     */
    private ArrayList<TestQuestionData> questions;

    /**
     * Holds one map per question, filled in place by the click handlers with the keys number and
     * answer. It must already hold a map at every position that can be tapped, because the adapter
     * only calls get(position).put.
     */
    private List<Map<String, String>> answerRecords;

    /**
     * Keeps references to the given lists, not copies, so the caller's answerRecords receives the
     * recorded answers.
     */
    public TestAnswerAdapter(Context context, ArrayList<TestQuestionData> questions, List<Map<String, String>> answerRecords) {
        this.context = context;
        this.questions = questions;
        this.answerRecords = answerRecords;
        //初始化adapter状态
        for (int i = 0; i < questions.size(); i++) {
            // Every question starts unselected, so the first tap on any option has no previous
            // button to reset.
            selectStates.add(new TestItemBean(0));
        }
    }

    @Override
    public int getCount() {
        // The row count follows questions, not selectStates, so both lists must stay the same
        // length.
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the question order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. A new row is inflated and its
        // subviews are cached in a ViewHolder stored as the tag, so later reuses skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_theory_test, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused row brings its holder from the tag. Every view in it still shows the last
            // question it displayed until the steps below overwrite it.
            holder = (ViewHolder) convertView.getTag();
        }

        //set Question data
        holder.title.setText(questions.get(position).getNumber() + "." + questions.get(position).getQuestion());
        //if btn choice has value,the button will be show---------
        if (questions.get(position).getOptions().getA()!= null && questions.get(position).getOptions().getA().length() > 0) {
            // An option is shown only when its text is non-null and non-empty; both its button and
            // its text are then made visible.
            holder.tvA.setVisibility(View.VISIBLE);
            holder.btnA.setVisibility(View.VISIBLE);
            holder.tvA.setText(questions.get(position).getOptions().getA());
        } else {
            // The option is hidden with GONE rather than left alone, so a reused row that had four
            // options does not show a stale fourth one for a three-option question.
            holder.tvA.setVisibility(View.GONE);
            holder.btnA.setVisibility(View.GONE);
        }
        // B, C and D follow the same rule as A.
        if (questions.get(position).getOptions().getB() != null && questions.get(position).getOptions().getB().length() > 0) {
            holder.tvB.setVisibility(View.VISIBLE);
            holder.btnB.setVisibility(View.VISIBLE);
            holder.tvB.setText(questions.get(position).getOptions().getB());
        } else {
            holder.tvB.setVisibility(View.GONE);
            holder.btnB.setVisibility(View.GONE);
        }
        if (questions.get(position).getOptions().getC() != null && questions.get(position).getOptions().getC().length() > 0) {
            holder.tvC.setVisibility(View.VISIBLE);
            holder.btnC.setVisibility(View.VISIBLE);
            holder.tvC.setText(questions.get(position).getOptions().getC());
        } else {
            holder.tvC.setVisibility(View.GONE);
            holder.btnC.setVisibility(View.GONE);
        }
        if (questions.get(position).getOptions().getD() != null && questions.get(position).getOptions().getD().length() > 0) {
            holder.tvD.setVisibility(View.VISIBLE);
            holder.btnD.setVisibility(View.VISIBLE);
            holder.tvD.setText(questions.get(position).getOptions().getD());
        } else {
            holder.tvD.setVisibility(View.GONE);
            holder.btnD.setVisibility(View.GONE);
        }
        // Listeners are rebound on every call, so a recycled row acts on its current position and
        // not the one it was inflated for.
        // 选中状态 1~4 分别对应 A~D；点击时先还原之前选中按钮的背景
        holder.btnA.setOnClickListener(new View.OnClickListener() {
            // Tapping button A reads the previous choice first, so its button can be reset to the
            // unselected background before A is highlighted.
            @Override
            public void onClick(View v) {
                int selected = selectStates.get(position).getSelectIndex();
                // There is no case 1 here. When A is already chosen nothing is reset, and the
                // steps below simply reapply A's highlight, so a repeat tap changes nothing. Index
                // 0 also falls to default.
                switch (selected){
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    default:
                        break;
                }
                // Example: with B chosen (index 2), a tap on A resets btnB to the unselected
                // background, stores 1, highlights btnA and writes answer A for this question.
                selectStates.get(position).setSelectIndex(1);
                holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                // The number is stored as text by concatenating it with an empty string. The map
                // keeps one answer per question, and each tap overwrites the last.
                answerRecords.get(position).put("number", "" + questions.get(position).getNumber());
                answerRecords.get(position).put("answer", "A");
            }
        });

        holder.btnB.setOnClickListener(new View.OnClickListener() {
            // Button B mirrors A with index 2; its switch skips case 2 for the same reason.
            @Override
            public void onClick(View v) {
                int selected = selectStates.get(position).getSelectIndex();
                switch (selected){
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    default:
                        break;
                }
                selectStates.get(position).setSelectIndex(2);
                holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answerRecords.get(position).put("number", "" + questions.get(position).getNumber());
                answerRecords.get(position).put("answer", "B");
            }
        });


        holder.btnC.setOnClickListener(new View.OnClickListener() {
            // Button C uses index 3 and resets whichever of A, B or D was chosen.
            @Override
            public void onClick(View v) {
                int selected = selectStates.get(position).getSelectIndex();
                switch (selected){
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    default:
                        break;
                }
                selectStates.get(position).setSelectIndex(3);
                holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answerRecords.get(position).put("number", "" + questions.get(position).getNumber());
                answerRecords.get(position).put("answer", "C");
            }
        });

        holder.btnD.setOnClickListener(new View.OnClickListener() {
            // Button D uses index 4.
            @Override
            public void onClick(View v) {
                int selected = selectStates.get(position).getSelectIndex();
                switch (selected){
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    default:
                        break;
                }
                selectStates.get(position).setSelectIndex(4);
                holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answerRecords.get(position).put("number", "" + questions.get(position).getNumber());
                answerRecords.get(position).put("answer", "D");

            }
        });

        holder.tvA.setOnClickListener(new View.OnClickListener() {
            // The option text gets the same handler as its button, so tapping the text of A
            // selects A. The handler highlights btnA, not tvA itself.
            @Override
            public void onClick(View v) {
                int selected = selectStates.get(position).getSelectIndex();
                switch (selected){
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    default:
                        break;
                }
                selectStates.get(position).setSelectIndex(1);
                holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answerRecords.get(position).put("number", "" + questions.get(position).getNumber());
                answerRecords.get(position).put("answer", "A");
            }
        });
        holder.tvB.setOnClickListener(new View.OnClickListener() {
            // Text B repeats button B's handler.
            @Override
            public void onClick(View v) {
                int selected = selectStates.get(position).getSelectIndex();
                switch (selected){
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    default:
                        break;
                }
                selectStates.get(position).setSelectIndex(2);
                holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answerRecords.get(position).put("number", "" + questions.get(position).getNumber());
                answerRecords.get(position).put("answer", "B");
            }
        });
        holder.tvC.setOnClickListener(new View.OnClickListener() {
            // Text C repeats button C's handler.
            @Override
            public void onClick(View v) {
                int selected = selectStates.get(position).getSelectIndex();
                switch (selected){
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 4:
                        holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    default:
                        break;
                }
                selectStates.get(position).setSelectIndex(3);
                holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answerRecords.get(position).put("number", "" + questions.get(position).getNumber());
                answerRecords.get(position).put("answer", "C");
            }
        });
        holder.tvD.setOnClickListener(new View.OnClickListener() {
            // Text D repeats button D's handler.
            @Override
            public void onClick(View v) {
                int selected = selectStates.get(position).getSelectIndex();
                switch (selected){
                    case 2:
                        holder.btnB.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 3:
                        holder.btnC.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    case 1:
                        holder.btnA.setBackgroundResource(R.drawable.djm_main_test_topic_select_sel);
                        break;
                    default:
                        break;
                }
                selectStates.get(position).setSelectIndex(4);
                holder.btnD.setBackgroundResource(R.drawable.djm_main_test_topic_select_pre);
                answerRecords.get(position).put("number", "" + questions.get(position).getNumber());
                answerRecords.get(position).put("answer", "D");
            }
        });
        //根据状态设置按钮颜色
        holder.btnA.setBackgroundResource(selectStates.get(position).getSelectIndex() == 1 ? R.drawable.djm_main_test_topic_select_pre : R.drawable.djm_main_test_topic_select_sel);
        // With the btnA line above, these set every background from the stored index, so a reused
        // row shows this question's choice. With index 3 only btnC gets the selected background;
        // with 0 all four show the unselected one.
        holder.btnB.setBackgroundResource(selectStates.get(position).getSelectIndex() == 2 ? R.drawable.djm_main_test_topic_select_pre : R.drawable.djm_main_test_topic_select_sel);
        holder.btnC.setBackgroundResource(selectStates.get(position).getSelectIndex() == 3 ? R.drawable.djm_main_test_topic_select_pre : R.drawable.djm_main_test_topic_select_sel);
        holder.btnD.setBackgroundResource(selectStates.get(position).getSelectIndex() == 4 ? R.drawable.djm_main_test_topic_select_pre : R.drawable.djm_main_test_topic_select_sel);

        // The returned row has its visibility, text, listeners and backgrounds all set for this
        // position.
        return convertView;
    }

    /**
     * Returns the same list passed to the constructor, holding whatever answers have been tapped
     * so far. A question that was never tapped keeps whatever its map held at construction.
     */
    public List<Map<String, String>> getAnswers() {
        return answerRecords;
    }


    /**
     * Caches the title and the four button and text views of one row; all nine are looked up once,
     * when the row is inflated.
     */
    class ViewHolder {
        public  TextView title;

        public   TextView btnA;
        public   TextView btnB;
        public   TextView btnC;
        public   TextView btnD;

        public TextView tvA;
        public TextView tvB;
        public TextView tvC;
        public TextView tvD;
        /**
         * Each btn and tv field is typed TextView, so the buttons here are text views styled by
         * their background.
         */
        public ViewHolder(View view) {
            title = view.findViewById(R.id.djm_main_theory_test_title_tv);
            btnA = view.findViewById(R.id.djm_main_theory_test_answer_btn_A);
            btnB = view.findViewById(R.id.djm_main_theory_test_answer_btn_B);
            btnC = view.findViewById(R.id.djm_main_theory_test_answer_btn_C);
            btnD = view.findViewById(R.id.djm_main_theory_test_answer_btn_D);

            tvA = view.findViewById(R.id.djm_main_theory_test_answer_tv_A);
            tvB = view.findViewById(R.id.djm_main_theory_test_answer_tv_B);
            tvC = view.findViewById(R.id.djm_main_theory_test_answer_tv_C);
            tvD = view.findViewById(R.id.djm_main_theory_test_answer_tv_D);
        }
    }

}
