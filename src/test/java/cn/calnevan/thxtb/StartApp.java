/*
 * Launches MainActivity against the backend and prints the first screen: each laid-out row's title
 * and price, then the tab labels with the shown tab starred.
 */
package cn.calnevan.thxtb;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the app in its host (Robolectric) against the backend replacement,
 * printing what the first screen shows. Not part of the test run.
 */
public class StartApp extends BackendTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> count(list) > 0);
        System.out.println("== " + activity.getTitle() + " (backend " + backend.url() + ")");
        // Only laid-out child views are read. The footer has no title view, so it is printed as
        // its own text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titletext);
            TextView price = list.getChildAt(i).findViewById(R.id.actualPrice);
            System.out.println(title != null ? title.getText() + "  券后¥" + price.getText()
                    : ((TextView) list.getChildAt(i)).getText());
        }
        StringBuilder tabs = new StringBuilder();
        for (int id : new int[]{R.id.store_menu_text, R.id.find_menu_text, R.id.boutique_menu_text, R.id.user_menu_text}) {
            TextView tab = activity.findViewById(id);
            // A tab counts as shown when its label is red1.
            tabs.append(tab.getText()).append(tab.getCurrentTextColor() == activity.getResources().getColor(R.color.red1) ? "*  " : "   ");
        }
        System.out.println(tabs + "(* the tab shown)");
    }
}
