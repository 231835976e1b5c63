/*
 * Binds two Gson-built questions to a TestAnswerAdapter in a ListView and checks the titles, which
 * options show, which one is highlighted and what is written to the answers list. state() turns a
 * row into one string so a single assertion covers the title and four options. Rows are then
 * reused through getView to check that a recycled row shows and records only its own question's
 * choice.
 */
package app.test.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.djmclient.ui.test.bean.TestQuestionData;
import com.dj.djmshare_dy.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestAnswerAdapterTest {
    private static final int PRE = R.drawable.djm_main_test_topic_select_pre;
    /**
     * Index i in BTN and TV is option A..D, so BTN[1] is B and TV[3] is D.
     */
    private static final int[] BTN = {R.id.djm_main_theory_test_answer_btn_A, R.id.djm_main_theory_test_answer_btn_B,
            R.id.djm_main_theory_test_answer_btn_C, R.id.djm_main_theory_test_answer_btn_D};
    private static final int[] TV = {R.id.djm_main_theory_test_answer_tv_A, R.id.djm_main_theory_test_answer_tv_B,
            R.id.djm_main_theory_test_answer_tv_C, R.id.djm_main_theory_test_answer_tv_D};

    /** "title optA optB* - -": * marks the highlighted letter, - a hidden option. */
    private static String state(View row) {
        StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.djm_main_theory_test_title_tv)).getText());
        for (int i = 0; i < 4; i++) {
            View btn = row.findViewById(BTN[i]);
            TextView tv = row.findViewById(TV[i]);
            // The highlight is read from the resource the background was inflated from, compared
            // against PRE.
            int bg = shadowOf(btn.getBackground()).getCreatedFromResId();
            // Visibility constants are 0 for VISIBLE and positive otherwise, so a sum above 0
            // means the button or its text is hidden.
            s.append(btn.getVisibility() + tv.getVisibility() > 0 ? " -" : " " + tv.getText() + (bg == PRE ? "*" : ""));
        }
        return s.toString();
    }

    @Test
    public void showsQuestionsAndRecordsTheChosenOption() {
        // Option c is empty and d is null, and both must come out hidden, giving "- -" in the
        // first row.
        ArrayList<TestQuestionData> questions = new Gson().fromJson("[{number:1,question:'Q1',options:{a:'red',b:'blue',c:'',d:null}},"
                + "{number:2,question:'Q2',options:{a:'x',b:'y',c:'z',d:'w'}}]", new TypeToken<ArrayList<TestQuestionData>>() {}.getType());
        // One map per question, filled by the adapter with "number" and "answer".
        List<Map<String, String>> answers = new ArrayList<>();
        answers.add(new HashMap<>());
        answers.add(new HashMap<>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        TestAnswerAdapter adapter = new TestAnswerAdapter(activity, questions, answers);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling the main looper lets the ListView lay out its rows so getChildAt returns them.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("1.Q1 red blue - -", state(row));
        assertEquals("2.Q2 x y z w", state(list.getChildAt(1)));

        // Tapping button B highlights B and records question number 1 with answer B; the text view
        // of an option works as well.
        row.findViewById(BTN[1]).performClick();
        assertEquals("1.Q1 red blue* - -", state(row));
        assertEquals("1B", answers.get(0).get("number") + answers.get(0).get("answer"));
        row.findViewById(TV[0]).performClick();
        assertEquals("1.Q1 red* blue - -", state(row));
        assertEquals("A", answers.get(0).get("answer"));

        // The row recycled for question 2 shows no choice; a tap there answers question 2 only.
        View recycled = adapter.getView(1, row, list);
        assertEquals("2.Q2 x y z w", state(recycled));
        recycled.findViewById(TV[3]).performClick();
        assertEquals("2.Q2 x y z w*", state(recycled));
        assertEquals("2D", answers.get(1).get("number") + answers.get(1).get("answer"));
        // The tap on the reused row must not overwrite question 1's answer.
        assertEquals("A", answers.get(0).get("answer"));
        // Binding the view back to question 1 restores its highlight from the answers list.
        assertEquals("1.Q1 red* blue - -", state(adapter.getView(0, recycled, list)));
    }
}
