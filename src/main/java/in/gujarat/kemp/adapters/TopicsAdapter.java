/*
 * Lets a spinner show TopicEntity objects. Both the closed view and each drop-down row come from
 * ArrayAdapter's own inflation and recycling, and setName then overwrites the row's text with the
 * topic name instead of the item's toString.
 */
package in.gujarat.kemp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.gujarat.kemp.entities.TopicEntity;

import java.util.List;

/**
 * Spinner adapter whose items are TopicEntity objects; each row shows the topic's name.
 */
public class TopicsAdapter extends ArrayAdapter<TopicEntity> {

    public TopicsAdapter(Context context, int resource, List<TopicEntity> topicEntities) {
        super(context, resource, topicEntities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Assumes the root of the row resource is a TextView; a layout with any other root makes this
     * cast throw ClassCastException.
     */
    private View setName(int position, View row) {
        ((TextView) row).setText(getItem(position).getName());
        return row;
    }
}
