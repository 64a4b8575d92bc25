package com.syritor.util;

import androidx.recyclerview.widget.DiffUtil;

import com.syritor.model.chatmodel.Message;

import java.util.ArrayList;

public class MessagesDiffUtilCallback extends DiffUtil.Callback {

    ArrayList<Message> newList;
    ArrayList<Message> oldList;

    public MessagesDiffUtilCallback(ArrayList<Message> newList, ArrayList<Message> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        if (oldList!=null){
            return oldList.size();
        }
        else return 0;
    }

    @Override
    public int getNewListSize() {
        if (newList!=null){
            return newList.size();
        }
        else return 0;
    }

    //Called by the DiffUtil to decide whether two object represent the same Item
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Message message = oldList.get(oldItemPosition);
        Message messageNew = newList.get(newItemPosition);
        return message.get_id()  == (messageNew.get_id());
    }

    //Called by the DiffUtil when the areItemsSame() returns true for two items to
    // check whether the two items have the same data. True returned if the contents of the items
    // are the same or false if they are different
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return (newList.get(newItemPosition).compareTo(oldList.get(oldItemPosition)) == 0);
    }

    //Called by the DiffUtil when the
    // areItemsAreSame() returns true for
    // two items and areContentsAreSame()
    // returns false for them.
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
