/*
 * Binds a list of feed entities to list rows and recycles each row's child views through a
 * ViewHolder stored as the row's tag. For each row, getView colours hashtags in the title, shows
 * an alert marker, and decides whether the first share button is visible. Each of the three share
 * buttons passes the row's entity, a share-target code and the analytics tracker to
 * UtilityManager.shareContent. Binding also writes an isImage flag back into the shared entity, so
 * entities are changed as a side effect of being displayed.
 */
package in.gujarat.kemp.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import in.gujarat.kemp.R;
import in.gujarat.kemp.configuration.AppConstants;
import in.gujarat.kemp.entities.FeedEntity;
import in.gujarat.kemp.utils.UtilityManager;

import java.util.List;

public class FeedAdapter extends BaseAdapter
{
    Tracker mTracker;

    List<FeedEntity> feedEntities;

    private Activity mContext;

    public FeedAdapter(Activity context, List<FeedEntity> feedEntities, Tracker mTracker)
    {
        this.feedEntities = feedEntities;
        this.mContext = context;
        this.mTracker = mTracker;
    }

    @Override
    public int getCount()
    {
        return feedEntities.size();
    }

    @Override
    public FeedEntity getItem(int index)
    {
        return feedEntities.get(index);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id names a slot in the list, not a particular
        // entity, and it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        final LayoutInflater inflater = mContext.getLayoutInflater();
        // Views are inflated and looked up only when there is no recycled row; a recycled row gets
        // its cached holder back from the tag, so findViewById runs once per row view.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.row_feed, null);
            holder = new ViewHolder();
            holder.tvDesc = (TextView) convertView.findViewById(R.id.row_feed_tv_desc);

            holder.ivFb = (ImageView) convertView.findViewById(R.id.row_feed_iv_fb);
            holder.ivTw = (ImageView) convertView.findViewById(R.id.row_feed_iv_tw);
            holder.ivWt = (ImageView) convertView.findViewById(R.id.row_feed_iv_wt);
            holder.ivImp = (ImageView) convertView.findViewById(R.id.row_feed_iv_imp);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final FeedEntity feedEntity = getItem(position);

        UtilityManager.setHashTagColor(mContext, feedEntity.getTitle(), holder.tvDesc);
        // An alert value of "1" shows the marker. INVISIBLE, unlike GONE, keeps the marker's
        // space, so row text does not shift between alert and plain rows.
        if (feedEntity.getAlert().equals("1"))
        {
            holder.ivImp.setVisibility(View.VISIBLE);

        } else
        {
            holder.ivImp.setVisibility(View.INVISIBLE);
        }

        // The flag is stored on the entity itself, which is the same object later handed to
        // shareContent.
        if (feedEntity.getPhoto().length() > 0)
        {
            feedEntity.setIsImage(true);
        } else
        {
            feedEntity.setIsImage(false);
        }

        boolean isNOTFbDisplay = true;
        // The first share button is shown when the photo or the YouTube field is non-empty. For
        // example, photo "" with youtube "abc" gives a visible button, while both empty gives
        // GONE.
        if ((!TextUtils.isEmpty(feedEntity.getPhoto())) || (!TextUtils.isEmpty(feedEntity.getYoutube())))
        {
            isNOTFbDisplay = false;
        }

        if (isNOTFbDisplay)
        {
            holder.ivFb.setVisibility(View.GONE);
        } else
        {
            holder.ivFb.setVisibility(View.VISIBLE);
        }

        // Listeners are set on every bind, not only on inflate, because a recycled row would
        // otherwise still share the entity of the row it last showed.
        holder.ivFb.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                UtilityManager.shareContent(mContext, AppConstants.SHARE_FACEBOOK, feedEntity,
                        mTracker);
            }

        });

        holder.ivTw.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                UtilityManager.shareContent(mContext, AppConstants.SHARE_TWITTER, feedEntity, mTracker);

            }

        });

        holder.ivWt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                UtilityManager.shareContent(mContext, AppConstants.SHARE_WHATSAPP, feedEntity, mTracker);
            }

        });
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row so rebinding skips the lookups.
     */
    private class ViewHolder
    {
        TextView tvDesc;
        ImageView ivFb, ivTw, ivWt, ivImp;
    }

}
