/*
 * Full-screen offer wall built entirely in code. It has a header with a background image and the
 * title, above a ListView fed by AppListAdapter whose footer shows loading, failure or an empty
 * list. onResume resets the adapter count, adds the loading footer when more pages may exist or
 * the cache has expired, and schedules AppListLoader at once on the shared executor. When
 * scrolling stops with the footer in view and DownloadQueue is not closed, currentPage is bumped
 * and another AppListLoader runs 100 ms later. Footer changes from other threads go through
 * sendHandlerMessage to OfferHandler.
 */
package com.eldato.offersdk.android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.offersdk.android.download.DownloadQueue;
import com.eldato.offersdk.android.log.AdLogger;
import com.eldato.offersdk.android.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 全屏积分墙页面
 */
public class EldatoOfferActivity extends Activity implements AbsListView.OnScrollListener {

    /**
     * Position of the last visible list row, footer included, which onScroll records and
     * onScrollStateChanged compares.
     */
    private int lastVisibleItem = 0;
    /**
     * One static single-thread pool is shared by every instance, so list loads run one after
     * another.
     */
    public static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * Created in the constructor, so it is bound to the looper of the thread that instantiates the
     * activity.
     */
    Handler handler;
    ListView listView;
    RelativeLayout loadingFooter;
    RelativeLayout failFooter;
    RelativeLayout emptyFooter;
    AppListAdapter adapter;
    TextView statusText;

    long lastTapTime = 0;
    /**
     * Bumped once for each bottom-of-list load request.
     */
    int currentPage = 0;
    int tapCount = 0;


    public EldatoOfferActivity() {
        super();
        handler = new OfferHandler(this);
    }

    /**
     * 通过handler通知列表底部的加载状态
     */
    void sendHandlerMessage(int what) {
        // The message is queued and handled later on the handler's looper, so a worker thread can
        // call this, and OfferHandler acts on codes 100 and 101.
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window myWindow = this.getWindow();
        myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout parentView = new RelativeLayout(this);
        parentView.setBackgroundColor(Color.WHITE);
        parentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        RelativeLayout.LayoutParams layout_head = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Utils.scaleValue(50, AdConfig.density));
        layout_head.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        ImageView head_bg = new ImageView(this);
        head_bg.setLayoutParams(layout_head);
        // The image is read through the class loader from the classpath, not through the app's
        // AssetManager.
        Drawable bg = Drawable.createFromStream(getClass().getClassLoader().getResourceAsStream("assets/head_bg.png"), "");
        head_bg.setBackgroundDrawable(bg);

        // head
        RelativeLayout head = new RelativeLayout(this);
        head.setLayoutParams(layout_head);
        // The list is laid out BELOW id 100, which keeps it under this header. The progress bar's
        // id 100 lives in another parent and does not interfere.
        head.setId(100);

        RelativeLayout.LayoutParams layout_title = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Utils.scaleValue(30, AdConfig.density));

        layout_title.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        statusText = new TextView(this);
        statusText.setLayoutParams(layout_title);
        statusText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        if (AdConfig.debug) statusText.setText(AdConfig.title + "(debug)");
        else statusText.setText(AdConfig.title);
        statusText.setTextColor(Color.parseColor("#A23400"));
        statusText.setTextSize(18);

        head.addView(head_bg);
        head.addView(statusText);


        head.setOnClickListener(new DebugToggleListener(this));

        adapter = new AppListAdapter(this);

        loadingFooter = new RelativeLayout(this);
        // Views added as ListView footers need AbsListView.LayoutParams, hence this type for all
        // three footers.
        AbsListView.LayoutParams layout_loadingfooter = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        loadingFooter.setLayoutParams(layout_loadingfooter);
        loadingFooter.setBackgroundColor(Color.WHITE);


        ProgressBar loading_prog = new ProgressBar(this);
        loading_prog.setId(100);

        RelativeLayout.LayoutParams layout_loadingprog = new RelativeLayout.LayoutParams(
                Utils.scaleValue(20, AdConfig.density),
                Utils.scaleValue(20, AdConfig.density));
        layout_loadingprog.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        loading_prog.setLayoutParams(layout_loadingprog);

        RelativeLayout loadingImgHolder = new RelativeLayout(this);
        RelativeLayout.LayoutParams layout_loadingHolder = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        loadingImgHolder.setBackgroundColor(Color.WHITE);
        layout_loadingHolder.height = Utils.scaleValue(70, AdConfig.density);
        loadingImgHolder.setLayoutParams(layout_loadingHolder);

        loadingImgHolder.addView(loading_prog);
        loadingFooter.addView(loadingImgHolder);

        // fails to load
        failFooter = new RelativeLayout(this);
        AbsListView.LayoutParams layout_failfooter = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        failFooter.setLayoutParams(layout_failfooter);
        failFooter.setBackgroundColor(Color.WHITE);

        TextView failText = new TextView(this);
        failText.setText("\u52A0\u8F7D\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5");//加载失败，请重试
        RelativeLayout.LayoutParams layout_failtext = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 25);
        layout_failtext.addRule(RelativeLayout.CENTER_IN_PARENT);
        failText.setLayoutParams(layout_failtext);

        RelativeLayout failTextHolder = new RelativeLayout(this);
        RelativeLayout.LayoutParams layout_failTextHolder = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_failTextHolder.addRule(RelativeLayout.CENTER_IN_PARENT);
        failTextHolder.setBackgroundColor(Color.WHITE);
        layout_failTextHolder.height = Utils.scaleValue(70, AdConfig.density);
        failTextHolder.setLayoutParams(layout_failTextHolder);

        failTextHolder.addView(failText);
        failFooter.addView(failTextHolder);

        failFooter.setOnClickListener(new FooterClickListener(this));

        // the app list is empty
        emptyFooter = new RelativeLayout(this);
        AbsListView.LayoutParams layout_emptyfooter = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        emptyFooter.setLayoutParams(layout_emptyfooter);
        emptyFooter.setBackgroundColor(Color.WHITE);

        TextView emptyText = new TextView(this);
        emptyText.setText("\u6682\u65F6\u65E0\u5E94\u7528");//暂时无应用
        RelativeLayout.LayoutParams layout_emptytext = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 25);
        layout_emptytext.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyText.setLayoutParams(layout_emptytext);

        RelativeLayout emptyTextHolder = new RelativeLayout(this);
        RelativeLayout.LayoutParams layout_emptyTextHolder = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_emptyTextHolder.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyTextHolder.setBackgroundColor(Color.WHITE);
        layout_emptyTextHolder.height = Utils.scaleValue(70, AdConfig.density);
        emptyTextHolder.setLayoutParams(layout_emptyTextHolder);

        emptyTextHolder.addView(emptyText);
        emptyFooter.addView(emptyTextHolder);

        listView = new ListView(this);
        listView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layout_list = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layout_list.addRule(RelativeLayout.BELOW, 100);
        listView.setDividerHeight(0);

        listView.setLayoutParams(layout_list);
        listView.setFadingEdgeLength(0);
        listView.setOnScrollListener(this);
        parentView.addView(head);
        parentView.addView(listView);
        setContentView(parentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdLogger.write("onresume");
        // Counting restarts from zero on each resume, before the adapter is set and the first page
        // loads.
        adapter.count = 0;
        // The loading footer is added when more pages may come, meaning the queue is not closed,
        // or when the cached list has expired.
        if (loadingFooter.getParent() == null && (!DownloadQueue.getInstance().isClosed() || DownloadQueue.getInstance().isCacheExpired())) {
            AdLogger.write("@@@add load page");
            listView.addFooterView(loadingFooter);
        }



        // On older platform versions footers must be added before setAdapter, which is the order
        // kept here.
        listView.setAdapter(adapter);
        // Falls back to the display density only when init() has not already stored one.
        if (AdConfig.density == 0) {
            AdConfig.density = getResources().getDisplayMetrics().density;
        }

        // A delay of 0 runs the first load as soon as the executor's thread is free.
        executor.schedule(new AppListLoader(this), 0, TimeUnit.MILLISECONDS);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no header views, adapter rows occupy positions 0 to count-1 and the footer sits at
        // count. For example, first visible 3 with 8 visible items gives 10, the footer of a
        // 10-row list.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        // Once the queue is closed and its cache is fresh no further pages load, so the spinner
        // footer is taken off.
        if (DownloadQueue.getInstance().isClosed() && loadingFooter.getParent() != null && !DownloadQueue.getInstance().isCacheExpired()) {
            listView.removeFooterView(loadingFooter);
            AdLogger.write("@@@remove load page");
        }
    }

    /**
     * 滑动到列表底部并停止时请求下一页数据
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires only when scrolling stops with the footer position last on screen, that is,
        // when lastVisibleItem equals adapter.count.
        if (lastVisibleItem == adapter.count && scrollState == SCROLL_STATE_IDLE) {
            if (!DownloadQueue.getInstance().isClosed()) {
                currentPage++;
                AdLogger.write("onScrollStateChanged - request from currentpage: " + currentPage);
                // The load is scheduled 100 ms later on the same single-thread executor.
                executor.schedule(new AppListLoader(this), 100, TimeUnit.MILLISECONDS);
            }
        }
    }

}
