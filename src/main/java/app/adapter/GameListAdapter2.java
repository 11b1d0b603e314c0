/*
 * Binds a list of game entries to rows showing an icon, title, size, type, version and an install
 * button, and reports user actions to one ItemActionListener with a code: 0 for the install
 * button, 1 for delete, 2 for tapping the icon or info area. onCreateViewHolder inflates the row,
 * and GameViewHolder caches its views. onBindViewHolder fills those views from a GameItem and
 * wires listeners that depend on the hosting activity. Rows in MainActivity get a swipe-left
 * gesture that slides the content aside to open a delete area, and rows in GameSearchActivity get
 * plain click handling.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevex.install.ui.MainActivity;
import com.jaldevex.install.ui.install.GameSearchActivity;
import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import app.emulator.DensityUtils;

import com.bumptech.glide.request.RequestOptions;

import app.base.BaseRecyclerAdapter;

import com.bumptech.glide.Glide;

import app.ui.base.DisabledFeatureFlag;

import recycler.ItemActionListener;

public class GameListAdapter2 extends BaseRecyclerAdapter<GameListAdapter2.GameItem, GameListAdapter2.GameViewHolder> {

    /**
     * Shared Glide options: the launcher icon is shown while a URL image loads and also if loading
     * fails.
     */
    public final RequestOptions imageOptions;
    /**
     * Computed once from dp in the constructor: a 10dp corner radius and an 8dp vertical margin
     * for each row image.
     */
    public final int cornerRadius;
    public final int itemMargin;
    /**
     * Null until setItemActionListener is called; every dispatch path checks for null and then
     * does nothing, including the state toggle and refresh on the install button.
     */
    private ItemActionListener<GameItem, GameViewHolder> itemListener;

    public GameListAdapter2(Context context) {
        super(context);
        cornerRadius = (int) DensityUtils.dp2px(context, 10);
        itemMargin = (int) DensityUtils.dp2px(context, 8);
        imageOptions = new RequestOptions() .placeholder(R.mipmap.ic_launcher) .error(R.mipmap.ic_launcher);
    }

    public ItemActionListener<GameItem, GameViewHolder> getItemListener() {
        return itemListener;
    }

    public void setItemActionListener(ItemActionListener<GameItem, GameViewHolder> itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Reports action code 2; the view argument is not passed on to the listener.
     */
    private void dispatchClick(int position, GameItem item, GameViewHolder holder, View view) {
        if (getItemListener() != null) getItemListener().onItemAction(position, item, 2, holder);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final GameViewHolder holder, final int position) {
        final GameItem item = items.get(position);


        // Both margins are first set to 8dp and then at most one is doubled: the first row gets
        // 16dp above and 8dp below, the last gets 8dp above and 16dp below, and a single-item list
        // is position 0, so only its top is doubled.
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) holder.gameImage.getLayoutParams());
        layoutParams.topMargin = itemMargin;
        layoutParams.bottomMargin = itemMargin;
        if (position == 0) {
            layoutParams.topMargin = itemMargin * 2;
        } else if (position == getItemCount() - 1) {
            layoutParams.bottomMargin = itemMargin * 2;
        }
        holder.gameImage.setLayoutParams(layoutParams);

        // A bitmap already held by the item wins; only when it is null is the image loaded from
        // its URL through Glide.
        if (GameItem.getIcon(item) == null) {
            Glide.with(context).load(GameItem.getImageUrl(item)).apply(imageOptions).into(holder.gameImage);
        } else {
            holder.gameImage.setImageBitmap(GameItem.getIcon(item));
        }
        holder.gameImage.setCorners(cornerRadius);
        holder.titleView.setText(GameItem.getTitle(item));
        holder.fileSizeView.setText(GameItem.getFileSize(item));
        holder.fileTypeView.setText(GameItem.getFileType(item));
        holder.versionView.setText(GameItem.getVersion(item));
        
        // Marks this holder as not recyclable, so RecyclerView keeps it out of reuse for other
        // positions while the flag stays false.
        holder.setIsRecyclable(false);
        
        // State picks the button label: 1 and 2 are the two sides of the toggle handled in the
        // click listener, 3 and 4 share a label, and 5 has its own; any other value leaves
        // whatever text the view already had.
        if (GameItem.getState(item) == 1) {
            holder.installButton.setText("暂停");
        } else if (GameItem.getState(item) == 2) {
            holder.installButton.setText("继续");
        } else if (GameItem.getState(item) == 3) {
            holder.installButton.setText("安装");
        } else if (GameItem.getState(item) == 4) {
            holder.installButton.setText("安装");
        } else if (GameItem.getState(item) == 5) {
            holder.installButton.setText("已安装");
        }

        // An empty or null install URL hides the button but keeps its space, since INVISIBLE
        // rather than GONE is used.
        if (TextUtils.isEmpty(GameItem.getInstallUrl(item))){
            holder.installButton.setVisibility(View.INVISIBLE);
        }else{
            holder.installButton.setVisibility(View.VISIBLE);
        }

        // The listener is told first, with code 0 and the state as it was. Then state 2 becomes 1
        // and 1 becomes 2, and the whole list is rebound so the new label shows; other states pass
        // through unchanged.
        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemListener() != null) {
                    getItemListener().onItemAction(position, item, 0, holder);

                    if (GameItem.getState(item) == 2) {
                        GameItem.setState(item, 1);
                    } else if (GameItem.getState(item) == 1) {
                        GameItem.setState(item, 2);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        // The hosting activity decides the gesture, and a context that is neither activity gets no
        // tap or swipe handling.
        if (holder.itemView.getContext() instanceof GameSearchActivity) {
            View.OnClickListener onClickListener = view -> dispatchClick(position, item, holder, view);
            holder.gameImage.setOnClickListener(onClickListener);
            holder.gameInfoLayout.setOnClickListener(onClickListener);
        }
        if (holder.itemView.getContext() instanceof MainActivity) {
            // Swipe-to-reveal handler that returns true for every event, so it consumes the whole
            // gesture; a short tap is turned into performClick by hand.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                // Per-gesture values, refilled on each ACTION_DOWN; startPoint is null until the
                // first down event.
                public float touchSlop;
                public float deleteThreshold;

                public PointF startPoint;
                public PointF lastPoint;

                public int contentTop;
                public int contentBottom;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A 10dp slop separates a tap from a drag; the reveal threshold is
                            // 31dp, and the open position is twice that, 62dp to the left.
                            touchSlop = dpToPixels(v.getContext(), 10);
                            deleteThreshold = dpToPixels(v.getContext(), 30 + 1);

                            // The content's vertical bounds are saved so layoutContent can put it
                            // back at the same top and bottom.
                            contentTop = holder.itemLayout.getTop();
                            contentBottom = holder.itemLayout.getBottom();

                            startPoint = new PointF(event.getX(), event.getY());
                            lastPoint = new PointF(startPoint.x, startPoint.y);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Once horizontal travel from the start exceeds the slop, the
                            // RecyclerView parent is told not to intercept and the grandparent,
                            // cast to SwipeRefreshLayout, is disabled, so a sideways drag neither
                            // scrolls nor refreshes.
                            if(Math.abs(event.getX() - startPoint.x) > touchSlop) {
                                //就在这里拦截
                                holder.itemView.getParent().requestDisallowInterceptTouchEvent(true);
                                ((SwipeRefreshLayout) holder.itemView.getParent().getParent()).setEnabled(false);
                                moveContent((int) (event.getX() - lastPoint.x));
                            }
                            // lastPoint is updated on every move, including moves within the slop,
                            // so the content shifts only by the change since the previous event,
                            // not by the full distance from the start.
                            lastPoint.set(event.getX(), event.getY());

                            break;
                        case MotionEvent.ACTION_UP:
                            // At density 3 the threshold is 93px. A release 120px left of the
                            // start snaps the content to x = -186 and wires the delete area, while
                            // a release 60px left snaps back to 0 and clears it.
                            float offsetX = event.getX() - startPoint.x;
                            float offsetY = event.getY() - startPoint.y;
                            if (offsetX < -deleteThreshold) {
                                layoutContent((int) (-deleteThreshold * 2));
                                holder.deleteLayout.setOnClickListener(view -> dispatchDelete(position, item, holder, view));
                            } else {
                                layoutContent(0);
                                holder.deleteLayout.setOnClickListener(null);
                            }
                            // A tap is a release within the slop on both axes, for example under
                            // 30px at density 3.
                            if (Math.max(Math.abs(offsetX), Math.abs(offsetY)) < touchSlop) {
                                v.performClick();
                            }

                            //就在这里允许拦截
                            holder.itemView.getParent().requestDisallowInterceptTouchEvent(false);
                            ((SwipeRefreshLayout) holder.itemView.getParent().getParent()).setEnabled(true);

                            break;
                    }

                    return true;
                }

                // Shifts the content by x pixels by calling layout() directly rather than changing
                // its layout params.
                public final void moveContent(int x) {
                    holder.itemLayout.layout(holder.itemLayout.getLeft() + x,
                            holder.itemLayout.getTop(),
                            holder.itemLayout.getRight() + x,
                            holder.itemLayout.getBottom());
                }

                // Places the content with its left edge at x and the row's full width, using the
                // top and bottom saved at the down event.
                public final void layoutContent(int x) {
                    int left = x;
                    int top = contentTop;
                    int right = left + holder.itemView.getWidth();
                    int bottom = contentBottom;
                    holder.itemLayout.layout(left, top, right, bottom);
                }

                // Reports code 1 and rebinds the list; nothing here removes the item itself.
                private void dispatchDelete(int position, GameItem item, GameViewHolder holder, View view) {
                    if (getItemListener() != null) {
                        getItemListener().onItemAction(position, item, 1, holder);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // Runs last, so when this flag is enabled it hides the install button even when an install
        // URL made it visible above.
        if (DisabledFeatureFlag.INSTANCE.isEnabled()) {
            holder.installButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts dp to pixels with the display density of the given context; for example, 10dp at
     * density 3 gives 30px.
     */
    public final float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gamelist, parent, false);
        return new GameViewHolder(item);
    }

    /**
     * Plain holder of one row's data; the static accessors take the item as an argument and read
     * or write its public fields.
     */
    public static class GameItem {

        public String title;
        public String imageUrl;
        public Bitmap iconBitmap;
        public String fileSize;
        public String fileType;
        public String installUrl;
        // selects the install button's label
        public int state;
        public String version;

        /**
         * Argument order differs from field order: installUrl comes before fileType.
         */
        public GameItem(String title, String imageUrl, Bitmap bitmap, String fileSize,
                        String installUrl, String fileType, int state, boolean isNetStyle, String version) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.iconBitmap = bitmap;
            this.fileSize = fileSize;
            this.fileType = fileType;
            this.installUrl = installUrl;
            this.state = state;
            this.version = version;
        }

        public static Bitmap getIcon(GameItem item) {
            return item.iconBitmap;
        }

        public static String getImageUrl(GameItem item) {
            return item.imageUrl;
        }

        public static String getTitle(GameItem item) {
            return item.title;
        }

        public static String getFileSize(GameItem item) {
            return item.fileSize;
        }

        public static String getFileType(GameItem item) {
            return item.fileType;
        }

        public static String getVersion(GameItem item) {
            return item.version;
        }

        public static int getState(GameItem item) {
            return item.state;
        }

        /**
         * Returns the value just assigned.
         */
        public static int setState(GameItem item,int state){
            return item.state = state;
        }

        public static String getInstallUrl(GameItem item) {
            return item.installUrl;
        }

    }

    /**
     * Looks up the row's views once by id; deleteLayout is the area that gets the delete click
     * once a swipe opens the row.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public CornerImageView gameImage;
        public TextView titleView;
        public TextView fileSizeView;
        public TextView fileTypeView;
        public TextView versionView;
        public TextView installButton;
        public LinearLayout deleteLayout;
        public LinearLayout gameInfoLayout;

        public GameViewHolder(View item) {
            super(item);
            itemLayout = item.findViewById(R.id.cl_body);
            gameImage = item.findViewById(R.id.game_img);
            titleView = item.findViewById(R.id.title);
            fileTypeView = item.findViewById(R.id.filetype);
            fileSizeView = item.findViewById(R.id.filesize);
            installButton = item.findViewById(R.id.install);
            versionView = item.findViewById(R.id.tv_version);
            deleteLayout = item.findViewById(R.id.ll_delete);
            gameInfoLayout = item.findViewById(R.id.ll_game_info);
        }
    }
}
