/*
 * Hosts a SearchTBFragment in find_container and hands the query to it rather than searching
 * itself. onCreate puts the launching extras' "content" into the text box, then shows the fragment
 * with those extras as its arguments. Pressing the search button hides the soft keyboard and puts
 * the edited text into an extras Bundle under "content". It then sets that Bundle as the
 * fragment's arguments and calls the fragment's initData(1, true).
 */
package cn.calnevan.thxtb;

import Fragments.SearchAdapter;
import Fragments.SearchTBFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beans.OptionalBack;

import java.util.ArrayList;
import java.util.List;

public class SearchTotalActivity extends BaseActivity implements View.OnClickListener{
    private Button search;
    private EditText content;
    private List<OptionalBack> list;
    private SearchAdapter mMyAdapter;
    private RecyclerView searchRecyclerView;
    private int lastVisibleItem;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    private long nowpageNo = 1;
    LinearLayout qrlayout;
    private SearchTBFragment searchTBFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_total);
        list = new ArrayList<>();
        searchRecyclerView = findViewById(R.id.search_recyclerview);
        search=findViewById(R.id.searchButton);
        content=findViewById(R.id.searchText);
        qrlayout=findViewById(R.id.top_layout_menu_qr_layout);
        Intent intent = this.getIntent();
        Bundle bundle=intent.getExtras();
        // getExtras() returns null when the Intent has no extras, so this activity must be started
        // with a Bundle holding "content".
        content.setText(bundle.getString("content"));
        search.setOnClickListener(this);
        initFindFragment();
    }
    private void initFindFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (searchTBFragment == null) {
            searchTBFragment = new SearchTBFragment();
            // Added only while the field is null, so repeated calls reuse one instance.
            fragmentTransaction.add(R.id.find_container, searchTBFragment);
        }
        hideFragment(fragmentTransaction);
        Intent intent = this.getIntent();
        Bundle bundle=intent.getExtras();
        // Arguments are attached before the transaction commits, so they are in place when the
        // fragment is attached.
        searchTBFragment.setArguments(bundle);
        fragmentTransaction.show(searchTBFragment);
        fragmentTransaction.commit();
    }
    /**
     * With a single fragment this hides the same one initFindFragment shows in the same
     * transaction; the later show() leaves it visible.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (searchTBFragment != null) {
            transaction.hide(searchTBFragment);
        }
    }
    /**
     * Removes the fragment in its own transaction but leaves the field set, so initFindFragment
     * would not add it again afterwards.
     */
    private void removeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (searchTBFragment != null) {
            fragmentTransaction.remove(searchTBFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard using the button's window token before the new query is passed on.
        systemService.hideSoftInputFromWindow(search.getWindowToken(),0);
        if (searchTBFragment != null) {
            Intent intent = this.getIntent();
            Bundle bundle=intent.getExtras();
            // The edited text replaces the launch value of "content" in this Bundle before it
            // becomes the fragment's arguments.
            bundle.putString("content",content.getText().toString());
            searchTBFragment.setArguments(bundle);
            searchTBFragment.initData(1,true);
        }
    }
}
