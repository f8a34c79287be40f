/*
 * Shows HistoryItem rows with a colour bar, title, count and a relative timestamp. The timestamp
 * shows a clock time for today, day and month for earlier dates in the current year, and a full
 * date for other years. The title's text appearance comes from a settings index cached in the
 * adapter, and refreshTextSize() re-reads it for the next binds. Row taps report the holder's
 * current adapter position to the HistoryListener.
 */
package app.backup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HistoryItem> items;
    private Context context;
    private HistoryListener listener;
    private int textSizeIndex;

    public HistoryAdapter2(Context context, HistoryListener listener, List<HistoryItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        textSizeIndex = Settings.getTextAppearance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.historyItem, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The item is fetched by the holder's current adapter position rather than by the position
        // argument.
        final HistoryItem item = items.get(holder.getAdapterPosition());
        HistoryViewHolder viewHolder = ((HistoryViewHolder) holder);

        viewHolder.colorBar.setColorFilter(item.color);
        viewHolder.titleView.setText(item.title);
        // This view shows the item's count, not a date.
        viewHolder.dateView.setText(""+item.count);

        // An updatedAt of 0 means never updated, so the creation time is shown.
        int ts = item.updatedAt == 0 ? item.createdAt : item.updatedAt;

        SimpleDateFormat sdf;
        // Times are in seconds. Multiplying by 1000L makes the arithmetic long: 3,000,000 s gives
        // 3,000,000,000 ms, which is larger than the int maximum of 2,147,483,647.
        long epoch = ts * 1000L;
        long now = System.currentTimeMillis();

        Date dd = new Date(epoch);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(dd);
        dd = new Date(now);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(dd);

        int year1 = c1.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH);
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        int year2 = c2.get(Calendar.YEAR);
        int month2 = c2.get(Calendar.MONTH);
        int day2 = c2.get(Calendar.DAY_OF_MONTH);

        String timeStr;
        // Compares year, month and day in the default time zone. The same day shows only the time,
        // the same year shows day and month, and other years also show the year.
        if (year1 == year2) {
            if (month1 == month2) {
                if (day1 == day2) {
                    // The clock pattern follows the app's 24-hour setting. Lower-casing with
                    // English rules turns the 12-hour AM/PM marker into am/pm.
                    sdf = new SimpleDateFormat(Settings.is24HourFormat(context) ? "HH:mm" : "hh:mm a");
                    timeStr = sdf.format(c1.getTime()).toLowerCase(Locale.ENGLISH);
                } else {
                    sdf = new SimpleDateFormat("dd MMMM");
                    timeStr = sdf.format(c1.getTime()).toLowerCase(Locale.ENGLISH);
                }
            } else {
                sdf = new SimpleDateFormat("dd MMMM");
                timeStr = sdf.format(c1.getTime()).toLowerCase(Locale.ENGLISH);
            }
        } else {
            sdf = new SimpleDateFormat("MMMM dd, yyyy");
            timeStr = sdf.format(c1.getTime()).toLowerCase(Locale.ENGLISH);
        }
        viewHolder.timeView.setText(timeStr);

        // Restyles the title only when the cached index differs from the one this holder last
        // applied.
        viewHolder.applyTextAppearance(context, textSizeIndex);

        viewHolder.itemView.setClickable(true);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it stays correct after rows are inserted or
                // removed without a rebind.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Only updates the cached index; rows already on screen change when they are next bound.
     */
    public void refreshTextSize() {
        textSizeIndex = Settings.getTextAppearance(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public ImageView colorBar;
        public TextView timeView;
        /**
         * Starts at -1 so the first bind always applies the appearance.
         */
        int appliedSize = -1;

        public HistoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(AppResources.IdRes.historyTitle);
            dateView = view.findViewById(AppResources.IdRes.historyDate);
            colorBar = view.findViewById(AppResources.IdRes.historyColorBar);
            timeView = view.findViewById(AppResources.IdRes.historyTime);
        }

        /**
         * Treats textSizeIndex as a style resource. Applying it replaces the title's colours and
         * typeface, so both are saved first and restored afterwards, and only the style's other
         * attributes remain. If reading the typeface throws, the exception is recorded and the
         * style's typeface is kept.
         */
        public void applyTextAppearance(Context context, int textSizeIndex) {
            if (appliedSize != textSizeIndex) {
                Typeface typeface = null;
                try {
                    typeface = this.titleView.getTypeface();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                ColorStateList color = this.titleView.getTextColors();
                // API 23 and later use the one-argument overload; older releases need the Context
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    titleView.setTextAppearance(textSizeIndex);
                } else {
                    titleView.setTextAppearance(context, textSizeIndex);
                }
                this.titleView.setTextColor(color);
                if (typeface != null) {
                    this.titleView.setTypeface(typeface);
                }
                appliedSize = textSizeIndex;
            }
        }
    }

    /**
     * Callbacks shared with WordListAdapter and its delete dialog for row taps, selection,
     * deletion and counts.
     */
    public interface HistoryListener {
        void onItemClick(int position);

        void onItemLongClick(WordListAdapter.WordSelection selection);

        void onCheckClick(WordListAdapter.WordSelection selection);

        void onHistoryCleared();

        void onItemDeleteRequest(int position);

        /**
         * DeleteConfirmListener removes a row only when this returns more than zero.
         */
        public long countEntries(int dictionaryId, int group_Id,boolean skipCheck);
    }
}
