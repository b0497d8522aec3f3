/*
 * Flattens letter groups into one row list: each GroupMore becomes a header row showing its key,
 * then one row per entry in its value array. addAll fills three maps and the row count. One map
 * goes from display position to group index, one from display position to entry index, and one
 * from upper-cased first letter to header position. getCount, getView and getScrollPos read them.
 * clear empties the maps and count, and the activity calls it before adding page 1.
 */
package com.tordavo.todayfocus.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.GroupMore;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 哪些群
 */
public class Group_MoreAdapter extends ArrayAdapter<GroupMore> {

	//KEY为显示位置，VALUE为对应GroupMore在列表中的索引
	private HashMap<Integer, Integer> flag = new HashMap<Integer, Integer>();
	//KEY为显示位置，VALUE为该项在value数组中的索引，首字母行没有记录
	private HashMap<Integer, Integer> value_flag = new HashMap<Integer, Integer>();
	
	//首字母对应的显示位置
	private HashMap<String,Integer> mark_scrollHeight = new HashMap<String,Integer>();

	// 最终要显示的群数 其中包括第一列的key
	private int count;

	private Context context;

	public Group_MoreAdapter(Context context) {
		super(context, 0);
		this.context = context;
		// Position 0 maps to group 0 even while empty; addAll rewrites this key with the first
		// header.
		flag.put(0, 0);
	}

	/**
	 * 添加多条信息
	 */
	@Override
	public void addAll(Collection<? extends GroupMore> collection) {
		
		// The cast requires a List; any other Collection type throws ClassCastException.
		List<? extends GroupMore> list = (List<? extends GroupMore>) collection;
		//最终要显示的群数 count量
		count += list.size();
		// Tracks the display position while rows are laid out, starting one before this call's
		// first header.
		int count_height=-1;
		for (int i = 0; i < list.size(); i++){
			// 每一个属于某group的children数量
			int child_length = list.get(i).getValue().length;
			count += child_length;	
			
			// e.g. group A with 2 entries and B with 1, count starting at 0: count goes 2 then 4,
			// so A's header is at 4-2-2+0 = 0 and its entries at 1 and 2. B then sets count to 5,
			// its header at 5-2-1+1 = 3 and its entry at 4. super.getCount() is the stored group
			// count before this call, so it offsets the group index.
			flag.put(count - list.size() - child_length + i,super.getCount() + i);
			//将各个首字母存入hashmap
			mark_scrollHeight.put(
					("" + (list.get(i).getKey().charAt(0))).toUpperCase(Locale.ENGLISH),
					++count_height);
			
			for (int j = 0; j < child_length; j++){
				flag.put(count - list.size() - child_length + 1 + j + i,super.getCount() + i);
				value_flag.put(count - list.size() - child_length + 1 + j + i, j);
				
				count_height++;
				
			}

			
		}
		// Added last so the super.getCount() calls above still gave the size before this call.
		super.addAll(collection);
	}

	@Override
	public void clear() {
		count = 0;
		value_flag.clear();
		flag.clear();
		mark_scrollHeight.clear();
		flag.put(0, 0);
		super.clear();
	}
	
	/**
	 * 根据 给出的字母 获取对应的查询值
	 * @param markStr 传入的字母
	 * @return 滑动的位置，若没找到则返回-1
	 */
	public int getScrollPos(String markStr){
		// Lookups must use the upper-case letter; a missing letter gives -1.
		Integer position = mark_scrollHeight.get(markStr);
		return (position == null?-1:position.intValue());
	}
	

	
	@Override
	public int getCount() {
		// Counts header and entry rows, not the GroupMore items that getItem indexes.
		return count;
	}

	/**
	 * 显示内容
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_more, null);
		}
		
		TextView group_more_key = (TextView) convertView.findViewById(R.id.group_more_key);
		TextView group_more_value = (TextView) convertView.findViewById(R.id.group_more_value);

		//根据显示位置取对应的GroupMore
		final GroupMore groupMore = getItem(flag.get(position));
		
		// Positions missing from value_flag are header rows.
		if(value_flag.get(position) == null){
			//将字母按钮显示出来
			group_more_key.setVisibility(View.VISIBLE);
			group_more_value.setVisibility(View.GONE);
			// The header shows the whole key upper-cased, while the scroll index uses only its
			// first letter.
			group_more_key.setText(groupMore.getKey().toUpperCase(Locale.ENGLISH));
		}else{
			//显示其他
			group_more_key.setVisibility(View.GONE);
			group_more_value.setVisibility(View.VISIBLE);
			
			group_more_value.setText(groupMore.getValue()[value_flag.get(position)].getName());
			// Set on each bind, so the tap opens GroupActivity with the name and id of the entry
			// at this position.
			group_more_value.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
						Intent i = new Intent(getContext(), GroupActivity.class);
						i.putExtra("group_name", groupMore.getValue()[value_flag.get(position)].getName());
						i.putExtra("group_id", groupMore.getValue()[value_flag.get(position)].getId());
						getContext().startActivity(i);
					}
			});
	
		}

		return convertView;
	}

	
	/**
	 * convert dp to its equivalent px
	 */
	
	public int Dp2Px(float dp){
		//float dp是你想要转成的dp值
		final float scale = context.getResources().getDisplayMetrics().density;  
		// Adds 0.5 before truncating so the result rounds to the nearest pixel; e.g. 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * scale + 0.5f);
	}
	
}
