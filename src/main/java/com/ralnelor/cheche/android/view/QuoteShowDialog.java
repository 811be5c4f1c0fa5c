/*
 * Shows a list of Fields quote entries in a dialog and marks how each entry changed. The
 * constructor stores the list and an inflater. onCreate binds the list view to an inner adapter
 * over that same list. The adapter reuses row views through a ViewHolder kept in each view's tag.
 * On every bind it resets colors, strike-through flags and visibility, because a recycled row
 * still holds the state of the entry it last showed.
 */
package com.ralnelor.cheche.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.model.Fields;

import java.util.ArrayList;
import java.util.List;

public class QuoteShowDialog extends Dialog {
	private MyListView mListView=null;
	/**
	 * The constructor replaces this empty list with its argument. That argument must not be null,
	 * because getCount calls size on it.
	 */
	private List<Fields> dif = new ArrayList<Fields>();
	private LayoutInflater layoutInflater;
	
	public QuoteShowDialog(Context context,List<Fields> quoteDiff) {
		super(context, R.style.dialog_common);
		layoutInflater=LayoutInflater.from(context);
		this.dif=quoteDiff;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_quoteshow);
		mListView=(MyListView)findViewById(R.id.quote_MyLV);
		mListView.setAdapter(new QuoteShowAdapter(dif));
		// Clearing the listener turns off item clicks, so rows only display.
		mListView.setOnItemClickListener(null);
		
	}
	/**
	 * Keeps one row's text views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		TextView shortName;
		TextView amount_text;
		TextView premium;
		TextView amount_text_before;
		TextView premium_before;
	}
	/**
	 * Reads straight from the list it is given; getItemId uses the position as the id.
	 */
	class QuoteShowAdapter extends BaseAdapter{
		private List<Fields> mList = new ArrayList<Fields>();
		
		public QuoteShowAdapter(List<Fields> dif) {
			mList = dif;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			ViewHolder viewholder;
			if(convertView==null)
			{
				viewholder=new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.item_dialog_quote, null);
				viewholder.amount_text=(TextView)convertView.findViewById(R.id.amount_text);
				viewholder.shortName=(TextView)convertView.findViewById(R.id.shortName);
				viewholder.premium=(TextView)convertView.findViewById(R.id.premium);
				viewholder.amount_text_before=(TextView)convertView.findViewById(R.id.amount_text_before);
				viewholder.premium_before=(TextView)convertView.findViewById(R.id.premium_before);
				convertView.setTag(viewholder);
			}else{	
				viewholder=(ViewHolder)convertView.getTag();
			}
			//status标识报价列表对比返回的状态，若为del，说明这个险种需要灰色显示
			if(mList.get(position).getStatus().equals("del")){
				viewholder.shortName.setTextColor(Color.parseColor("#999999"));
				viewholder.amount_text.setTextColor(Color.parseColor("#999999"));
				viewholder.amount_text_before.setTextColor(Color.parseColor("#999999"));
				viewholder.premium_before.setTextColor(Color.parseColor("#999999"));
				viewholder.premium.setTextColor(Color.parseColor("#999999"));
			}else{
				// In rows that are not deleted, the name and the current values get their own
				// colors. The earlier amount and premium keep the same color they have in deleted
				// rows.
				viewholder.shortName.setTextColor(Color.parseColor("#333333"));
				viewholder.amount_text.setTextColor(Color.parseColor("#ff7e00"));
				viewholder.amount_text_before.setTextColor(Color.parseColor("#999999"));
				viewholder.premium_before.setTextColor(Color.parseColor("#999999"));
				viewholder.premium.setTextColor(Color.parseColor("#ff7e00"));
			}	
			viewholder.shortName.setText(mList.get(position).getShortName());
			// A non-empty amount text is wrapped in parentheses, so "X" shows as "(X)". An empty
			// one stays empty, and a null one throws.
			viewholder.amount_text.setText(mList.get(position).getAmountText().equals("") ? "" : ("("+mList.get(position).getAmountText()+")"));
			// Clears any strike-through left from a recycled row. The "del" branch below may set
			// it again.
			viewholder.premium.getPaint().setFlags(0);
			// The premium is followed by 元, so a premium of 850 shows as "850元".
			viewholder.premium.setText(mList.get(position).getPremium()+"元");
			// Visibility depends on getOldamount, but the text comes from getOldAmountText. An
			// item with an old amount therefore needs non-null old amount text.
			if(mList.get(position).getOldamount() != null){
				viewholder.amount_text_before.setVisibility(View.VISIBLE);
				viewholder.amount_text_before.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewholder.amount_text_before.setText(mList.get(position).getOldAmountText().equals("") ? "" : ("("+mList.get(position).getOldAmountText()+")"));
			}else{
				viewholder.amount_text_before.setVisibility(View.GONE);
			}
			// An old premium is shown struck out. Without one, "add" shows the new-coverage label,
			// and "del" strikes the current premium and shows the removed label. The label view
			// starts shown and unstruck on every bind, since a recycled row may have hidden it.
			viewholder.premium_before.setVisibility(View.VISIBLE);
			viewholder.premium_before.getPaint().setFlags(0);
			// An old premium outranks the status. For example, a "del" item with old premium 500
			// shows a struck "500元", and its current premium stays unstruck because only the later
			// branch strikes it.
			if(mList.get(position).getOldpremium() != null){
				viewholder.premium_before.setVisibility(View.VISIBLE);
				viewholder.premium_before.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewholder.premium_before.setText(mList.get(position).getOldpremium()+"元");
			}else if(mList.get(position).getOldpremium() == null && mList.get(position).getStatus().equals("add")){
				viewholder.premium_before.setText("新增险种");
			}
			else if(mList.get(position).getOldpremium() == null && mList.get(position).getStatus().equals("del")){
				viewholder.premium.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewholder.premium_before.setText("此险种已删除");
			}
			else{
				viewholder.premium_before.setVisibility(View.GONE);
			}	
			return convertView;
		}
		
	}
}
