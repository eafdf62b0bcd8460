/*
 * Fetches the notice list once when the screen is created and keeps it in noticeList, which the
 * adapter reads directly, so the list is refilled in place and then redrawn. The list and one
 * notice's detail share the screen and are switched by view visibility. Both the title bar's back
 * button and the system back button go through onBackPressed, which either closes the open notice
 * or leaves the screen. The views and the adapter must exist before getNoticeList runs, because
 * its callback updates them.
 */
package com.priveria.wisenetlife.android.activity.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.libs.hbird.board.BoardManager;
import com.priveria.libs.hbird.board.OnBoardManagerListener;
import com.priveria.libs.hbird.board.model.BoardDataInfo;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;

import java.util.ArrayList;

/**
 * Notice board from the drawer menu. Lists the board notices (BoardManager.getNoticeList) by
 * title and date; a tap shows that notice's HTML body on the same screen, and back returns to the
 * list.
 */
public class NoticeActivity extends RootActivity {

    private ListView lvNoticeList;
    private TextView tvNoticeEmpty;
    /**
     * Its visibility is the screen's mode: VISIBLE means a notice is open, and onBackPressed tests
     * exactly that.
     */
    private View layNoticeContent;
    private TextView tvNoticeTitle;
    private TextView tvNoticeDate;
    private WebView wvNoticeContent;

    /**
     * The adapter holds this same list object and it is never reassigned, so clearing and
     * refilling it here is all the adapter needs to see new data.
     */
    private ArrayList<BoardDataInfo> noticeList = new ArrayList<>();
    private NoticeAdapter noticeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        // Replaces the bar's own finish, so back from a notice returns to the list.
        findViewById(R.id.ibTitleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lvNoticeList = findViewById(R.id.lvNoticeList);
        tvNoticeEmpty = findViewById(R.id.tvNoticeEmpty);
        layNoticeContent = findViewById(R.id.layNoticeContent);
        tvNoticeTitle = findViewById(R.id.tvNoticeTitle);
        tvNoticeDate = findViewById(R.id.tvNoticeDate);
        wvNoticeContent = findViewById(R.id.wvNoticeContent);
        wvNoticeContent.getSettings().setJavaScriptEnabled(true);

        // Made before getNoticeList at the end of onCreate, because the request's callback calls
        // notifyDataSetChanged on it.
        noticeAdapter = new NoticeAdapter(this, noticeList);
        lvNoticeList.setAdapter(noticeAdapter);
        lvNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes noticeList directly, which matches the rows because the
                // adapter reads the same list.
                showNotice(noticeList.get(position));
            }
        });

        getNoticeList();
    }

    /**
     * On success (a 404 counts as an empty board) the result is the list of notices; otherwise it
     * is the error code.
     */
    private void getNoticeList() {
        // Paired with stopProgress in the callback and in onDestroy, so the progress indicator is
        // also dismissed when the screen closes before the answer.
        startProgress();
        BoardManager.getInstance().getNoticeList(new OnBoardManagerListener() {
            @Override
            public void onBoardManagerListener(BoardManager.BoardManagerType type, boolean isSuccess, Object result) {
                stopProgress();
                // The branch depends on the result's type, not on isSuccess: an ArrayList, even an
                // empty one, is shown as the board, and anything else is treated as an int error
                // code. For example, an empty list shows the empty text and no dialog.
                if (result instanceof ArrayList) {
                    // Copied, because the manager clears its own list on the next request.
                    noticeList.clear();
                    noticeList.addAll((ArrayList<BoardDataInfo>) result);
                    noticeAdapter.notifyDataSetChanged();
                    tvNoticeEmpty.setVisibility(noticeList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // On failure noticeList is not cleared, so rows from an earlier load stay in
                    // the list underneath the empty text.
                    tvNoticeEmpty.setVisibility(View.VISIBLE);
                    showCustomDialogErrorMsg((int) result);
                }
            }
        });
    }

    /**
     * The body is HTML, loaded like the login notice popup.
     */
    private void showNotice(BoardDataInfo notice) {
        tvNoticeTitle.setText(notice.title);
        tvNoticeDate.setText(notice.created);
        // The body string is rendered as HTML in UTF-8, with an empty base URL and an empty
        // history URL.
        wvNoticeContent.loadDataWithBaseURL("", notice.body, "text/html", "utf-8", "");

        // Hiding the list and the empty text switches the screen to detail mode, which
        // onBackPressed detects through layNoticeContent.
        lvNoticeList.setVisibility(View.GONE);
        tvNoticeEmpty.setVisibility(View.GONE);
        layNoticeContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With a notice open, back returns to the list instead of finishing the activity.
        if (layNoticeContent.getVisibility() == View.VISIBLE) {
            layNoticeContent.setVisibility(View.GONE);
            // Blank content replaces the closed notice's body, so it is not kept loaded in the
            // WebView.
            wvNoticeContent.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
            lvNoticeList.setVisibility(View.VISIBLE);
            // Same rule as after a fetch: the empty text is shown only when there are no notices.
            tvNoticeEmpty.setVisibility(noticeList.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress indicator if the request is still pending when the activity is
        // destroyed.
        stopProgress();
    }

    /**
     * One row per notice: title and creation date as the board sends them.
     */
    private static class NoticeAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<BoardDataInfo> items;

        NoticeAdapter(Context context, ArrayList<BoardDataInfo> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The board's articleId serves as the row id.
            return items.get(position).articleId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a row layout is inflated only when there is none to reuse,
            // and its texts are set again for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_item_notice_row, parent, false);
            }
            BoardDataInfo item = items.get(position);
            ((TextView) convertView.findViewById(R.id.tvNoticeRowTitle)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.tvNoticeRowDate)).setText(item.created);
            return convertView;
        }
    }
}
