package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;

/**
 * This view implements a pull-to-refresh interaction.
 * 
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    public interface RefreshListener {
        public void onRefresh();
    }

    // Header view shown while pulling down.
    public View headerView;

    // The listener who will be notified of pull-to-refresh event.
    private RefreshListener refreshListener;
    private int listenerTag = -1;

    // ListView used to display list items.
    private ListView listView;

    // The progress bar displayed when refreshing data.
    private ProgressBar progressBar;

    // Arrow image used to display pull arrow image.
    private ImageView arrowImage;

    // Description text displayed to notify user current pull-to-refresh state.
    private TextView descriptionText;

    // Params that used to layout the contents.
    private ViewGroup.MarginLayoutParams headerParams;

    // Status of pull-to-refresh.
    public static final int STATE_PULL = 0; // Pull-to-refresh.
    public static final int STATE_RELEASE = 1; // Release-to-refresh.
    public static final int STATE_REFRESHING = 2; // Refreshing.
    public static final int STATE_DONE = 3; // Completed.
    public int state = STATE_DONE;

    // Store last state status used to update contents when state changed.
    private int lastState = state;

    // Used to lock the pull-to-refresh until the view finished updating its
    // state.
    public boolean pullLocked = false;

    // Indicates that the view was initialized.
    private boolean initialized;

    // Indicates whether ListView has been scrolled to the top.
    // Only returns true when ListView has been scrolled to the top can make the
    // pull-to-refresh event valid.
    private boolean atTop;

    // The length of hidden contents in top margin.
    private int hiddenTopMargin;

    // Used to store the touch's y position before an pull-to-refresh event.
    private float touchStartY;

    // Touch slop that used to eliminate the touch jitter.
    private int touchSlop;

    // Scroll values per step.
    public static final int SCROLL_STEP = -20;

    // Used to hold last updated time value.
    private long lastUpdateTime;
    // One minute, hour, day, month and year value in milliseconds.
    public static final long ONE_MINUTE = 60000;
    public static final long ONE_HOUR = 3600000;
    public static final long ONE_DAY = 86400000;
    /**
     * A month is taken as 30 days (30 × 86400000 = 2592000000) and a year as 12 such months, 360
     * days (31104000000).
     */
    public static final long ONE_MONTH = 2592000000L;
    public static final long ONE_YEAR = 31104000000L;

    private SharedPreferences preferences;

    private static final String UPDATED_AT_KEY = "updated_at";

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(LinearLayout.VERTICAL);
        // The header is inserted at index 0, so the content declared in XML ends up at index 1.
        addView(headerView, 0);
    }

    // This method will be called when layout the view. Given the position at
    // which the view will be placed.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The header height is only known after the first layout, so the hidden margin is measured
        // once, here. A header 100 px tall gives hiddenTopMargin -100, which puts it fully above
        // the view.
        if (changed && !initialized) {
            hiddenTopMargin = -headerView.getHeight();
            headerParams = (MarginLayoutParams)headerView.getLayoutParams();
            headerParams.topMargin = hiddenTopMargin;
            // The second child must be a ListView, or this cast throws.
            listView = (ListView)getChildAt(1);
            progressBar = (ProgressBar)headerView.findViewById(R.id.progress_bar);
            arrowImage = (ImageView)headerView.findViewById(R.id.arrow);
            descriptionText = (TextView)headerView.findViewById(R.id.description);
            listView.setOnTouchListener(this);
            headerView.setVisibility(View.GONE);
            initialized = true;
        }
    }

    // This method will be called when a touch event happended on this view.
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        // This runs first so that touchStartY is reset when the list has just reached the top, and
        // the pull distance is counted from there.
        updateScrollState(event);
        if (atTop) {
            headerView.setVisibility(View.VISIBLE);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int yOffset = (int)(event.getRawY() - touchStartY);
                    // An upward drag while the header is already hidden goes to the list. Drags
                    // shorter than touchSlop are treated as jitter.
                    if (yOffset <= 0 && headerParams.topMargin <= hiddenTopMargin) {
                        return handled;
                    } else if (yOffset < touchSlop) {
                        return handled;
                    }
                    // The header is not moved during a refresh. The state is decided from the
                    // previous move's margin before the new margin is applied.
                    if (state != STATE_REFRESHING) {
                        if (headerParams.topMargin > 0) {
                            state = STATE_RELEASE;
                        } else {
                            state = STATE_PULL;
                        }
                        // The header moves half the finger distance. With hiddenTopMargin -100, a
                        // 300 px drag gives a margin of 50, so the next move switches to
                        // STATE_RELEASE.
                        headerParams.topMargin = (yOffset / 2) + hiddenTopMargin;
                        headerView.setLayoutParams(headerParams);
                    }
                    break;
                // Up and cancel end the gesture. Past the threshold a refresh starts; otherwise
                // the header slides back.
                default:
                    if (state == STATE_RELEASE) {
                        new RefreshTask().execute();
                    } else if (state == STATE_PULL) {
                        new HideHeaderTask().execute();
                    }
                    break;
            }

            // Update header view if we are doing a pull-to-refresh event.
            if (state == STATE_PULL || state == STATE_RELEASE) {
                updateHeader();
                listView.setPressed(false);
                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                lastState = state;
                // Make this event handled, so the onTouchEvent method will not
                // be called, to make sure the ListView won't be able to scroll
                // when we try to pull-to-refresh.
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Set a pull-to-refresh event listener.
     * 
     * @param listener
     *            The pull-to-refresh listener.
     */
    public void setRefreshListener(RefreshListener listener, int id) {
        refreshListener = listener;
        listenerTag = id;
    }

    /**
     * Finish refresh operation programmatically.
     */
    public void finishRefresh() {
        state = STATE_DONE;
        // headerParams is null until the first layout, so calling this before then only resets the
        // state.
        if (null != headerParams)
            new HideHeaderTask().execute();

    }

    // Check ListView's scroll state to see whether it has scrolled to the top
    // element.
    private void updateScrollState(MotionEvent event) {
        // A missing first child means the list is empty, which counts as being at the top unless
        // the pull is locked.
        View topView = listView.getChildAt(0);
        if (topView != null) {
            if (listView.getFirstVisiblePosition() == 0 && topView.getTop() == 0) {
                if (!atTop) {
                    touchStartY = event.getRawY();
                }
                // A locked pull keeps atTop from turning true but does not clear it.
                if (!pullLocked) {
                    atTop = true;
                }
            } else {
                // Hide header view.
                if (headerParams.topMargin != hiddenTopMargin) {
                    headerParams.topMargin = hiddenTopMargin;
                    headerView.setLayoutParams(headerParams);
                }
                atTop = false;
            }
        } else {
            atTop = !pullLocked;
        }
    }

    public void updateHeader() {
        // The header is only redrawn on a state change; onTouch records lastState after calling
        // this.
        if (lastState != state) {
            if (state == STATE_PULL) {
                descriptionText.setText(getResources().getString(R.string.pull_to_refresh));
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (state == STATE_RELEASE) {
                descriptionText.setText(getResources().getString(R.string.release_to_refresh));
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (state == STATE_REFRESHING) {
                descriptionText.setText(getResources().getString(R.string.refreshing));
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    // Do arrow rotate animation.
    private void rotateArrow() {
        float pivotX = arrowImage.getWidth() / 2f;
        float pivotY = arrowImage.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        // Pull turns the arrow from 180 back to 360 degrees and release turns it from 0 to 180.
        // fillAfter holds the final angle between animations.
        if (state == STATE_PULL) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (state == STATE_RELEASE) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }

    /**
     * Refresing task.
     */
    class RefreshTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Slides the header down 20 px every 10 ms until its top margin reaches 0, the fully
            // shown position. This runs on the AsyncTask worker thread, and the layout changes
            // happen in onProgressUpdate on the UI thread.
            int topMargin = headerParams.topMargin;
            while (true) {
                topMargin += SCROLL_STEP;
                if (topMargin <= 0) {
                    topMargin = 0;
                    break;
                }
                publishProgress(topMargin);
                pause(10);
            }
            state = STATE_REFRESHING;
            publishProgress(0);
            // onRefresh is called on the worker thread, not the UI thread.
            if (refreshListener != null) {
                    refreshListener.onRefresh();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            updateHeader();
            headerParams.topMargin = topMargin[0];
            headerView.setLayoutParams(headerParams);
        }

    }

    /**
     * Hiding header view task.
     */
    class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Uses the same 20 px per 10 ms steps up to hiddenTopMargin. The final value is
            // applied in onPostExecute, which also sets STATE_DONE.
            int topMargin = headerParams.topMargin;
            while (true) {
                topMargin += SCROLL_STEP;
                if (topMargin <= hiddenTopMargin) {
                    topMargin = hiddenTopMargin;
                    break;
                }
                publishProgress(topMargin);
                pause(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            applyTopMargin(topMargin);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            applyFinalMargin(topMargin);
        }

        private void applyTopMargin(Integer... topMargin) {
            headerParams.topMargin = topMargin[0];
            headerView.setLayoutParams(headerParams);
        }

        private void applyFinalMargin(Integer topMargin) {
            headerParams.topMargin = topMargin;
            headerView.setLayoutParams(headerParams);
            state = STATE_DONE;
        }
    }

    // Let the current thread sleeps for the specific milliseconds.
    private void pause(int mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            // An interrupt only cuts one 10 ms step short, and the slide continues.
            e.printStackTrace();
        }
    }

    public void setPullLocked(boolean isLocked) {
        this.pullLocked = isLocked;
    }

    public void setAtTop(boolean atTop) {
        this.atTop = atTop;
    }
}
