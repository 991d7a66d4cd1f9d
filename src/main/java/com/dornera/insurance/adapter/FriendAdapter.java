/*
 * Binds a client list, grouped by letter, to list rows. Each row shows the name, an avatar loaded
 * with Glide and a grade badge, and shows a letter header only on the first row of its letter.
 * getView calls getPositionForSection to find that first row, so each group gets one header only
 * if the list is already sorted by letter. Row clicks go back to the ClientsFragment passed in,
 * which is the OnClientClick listener.
 */
package com.dornera.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornera.insurance.R;
import com.dornera.insurance.fragment.ClientsFragment;
import com.dornera.insurance.moder.Client;

import java.util.List;

/**
 * 客户列表（按拼音首字母分组）：每组第一行显示字母标题。点击一行回调 OnClientClick.onItemClick(数据位置)。
 */
public class FriendAdapter extends BaseAdapter {

    private Context mContext;
    private List<Client> list;
    private OnClientClick onClientClick;

    /**
     * Context and listener both come from the one fragment, and getActivity is read only here, so
     * the fragment must already be attached when the adapter is built.
     */
    public FriendAdapter(ClientsFragment fragment, List<Client> list) {
        this.mContext = fragment.getActivity();
        this.list = list;
        this.onClientClick = fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_section_layout, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_client_url);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_client_name);
            holder.ivGrade = (ImageView) convertView.findViewById(R.id.iv_grade);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Client item = list.get(position);

        // 本组（首字母）的第一行显示字母标题
        if (position == getPositionForSection(item.getLetter().toUpperCase().charAt(0))) {
            // Example: with letters A, A, B in rows 0..2, getPositionForSection('B') returns 2, so
            // row 2 shows its header and row 1 does not.
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(item.getLetter());
        } else {
            // Set explicitly because a recycled row may still show the header from its last
            // position.
            holder.tvLetter.setVisibility(View.GONE);
        }

        holder.tvName.setText(item.getName());
        // Sex "0" picks the man placeholder; any other value, null included, picks the woman one.
        // The placeholder shows until the avatar loads.
        if ("0".equals(item.getSex())) {
            Glide.with(mContext).load("https://api.app.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_man).into(holder.ivAvatar);
        } else {
            Glide.with(mContext).load("https://api.app.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_woman).into(holder.ivAvatar);
        }
        // Grades "A" and "B" get their own badges; every other grade, null included, shows the C
        // badge.
        if ("A".equals(item.getGrade())) {
            holder.ivGrade.setImageResource(R.drawable.a);
        } else if ("B".equals(item.getGrade())) {
            holder.ivGrade.setImageResource(R.drawable.b);
        } else {
            holder.ivGrade.setImageResource(R.drawable.c);
        }

        // Re-set on every bind because a recycled row now stands for another position; the
        // captured data position goes to onItemClick.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClientClick.onItemClick(position);
            }
        });
        return convertView;
    }

    /**
     * 首字母为 section 的第一行的位置，没有则返回 -1。
     */
    public int getPositionForSection(char section) {
        // Scans from the top and returns the first match. Each letter is upper-cased before
        // comparing; getView passes section already upper-cased.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLetter().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    private static class ViewHolder {
        TextView tvLetter;
        ImageView ivAvatar;
        TextView tvName;
        ImageView ivGrade;
    }

    public interface OnClientClick {
        void onItemClick(int position);
    }
}
