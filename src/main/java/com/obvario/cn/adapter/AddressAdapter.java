/*
 * Shows a list of addresses, each a map with "id", "username", "phone" and "address", and keeps
 * one chosen row in a static position-to-Boolean map that every AddressAdapter instance shares
 * through getSelMap. Construction resets that map so the first row is chosen, and so does each
 * successful delete. Tapping a row clears the map, then selects or unselects that row and copies
 * the choice into OrderBookActivity.selectedPosition. The edit link hands the row map to
 * CreatAddressActivity. Delete asks for confirmation, posts a Volley JSON request and removes the
 * row only when the reply's "ret" is "1".
 */
package com.obvario.cn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvario.cn.R;
import com.obvario.cn.activity.CreatAddressActivity;
import com.obvario.cn.activity.OrderBookActivity;
import com.obvario.cn.http.HttpUrl;
import com.obvario.cn.http.Json;
import com.obvario.cn.until.MD5;
import com.obvario.cn.view.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地址数据适配器
 */
public class AddressAdapter extends BaseAdapter
{

	protected Context		mContext;
	protected ArrayList<Map>	mItems;
	private RequestQueue	mQueue;
	private CustomProgressDialog	progressDialog	= null;
	private String					url_delete		= HttpUrl.URL + "del_address";
	protected LayoutInflater			layoutInflater;
    /**
     * Static, so every instance sees the same selection map. Keys are row positions 0..size-1, and
     * after getinit or a row tap at most one value is true.
     */
    static  HashMap<Integer,Boolean> selmap=null; 
	private String					userid;

	public AddressAdapter(Context context, ArrayList<Map> lists,String id)
	{
		this.mContext = context;
		this.mItems = lists;
		this.userid=id;
		// Must run after mItems is set, because the selection map is sized from the list.
		getinit();
		mQueue = Volley.newRequestQueue(mContext);
		this.layoutInflater = LayoutInflater.from(context);
	}

	
	/**
	 * Resets the selection so only row 0 is chosen: three rows give {0=true, 1=false, 2=false},
	 * and an empty list leaves the map empty.
	 */
	private void getinit()
	{
		 getSelMap().clear();
	     for(int i = 0;i < mItems.size();i++)
	     {
	      if(i==0){
	      getSelMap().put(i, true);
	      }else{
	    	  getSelMap().put(i, false);
	      }
	     }
	}
	
	/**
	 * Marks every row unselected; the row click handler calls it before choosing a row, which
	 * limits the choice to a single row.
	 */
	private void init()
	{
		 getSelMap().clear();
	     for(int i = 0;i < mItems.size();i++)
	     {
	      getSelMap().put(i, false);
	     }
	}
	
	@Override
	public int getCount()
	{
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.order_book_item,
					null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.address = (TextView) convertView
					.findViewById(R.id.address);
			holder.phone = (TextView) convertView
					.findViewById(R.id.phone);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			holder.compile = (TextView) convertView
					.findViewById(R.id.compile);
			holder.delete = (TextView) convertView
					.findViewById(R.id.delete);
			convertView.setTag(holder);

		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Unboxing get(position) throws if the map has no entry for this position, so the map must
		// cover every row getView is asked to draw.
		if(getSelMap().get(position))
        {
			// Publishes the chosen row to the order activity as text, e.g. row 2 gives "2".
			OrderBookActivity.selectedPosition=position+"";
    	    holder.checkBox.setChecked(true);
    	    
        }
		
		holder.phone.setText(mItems.get(position).get("phone")
				.toString());
		holder.name.setText(mItems.get(position).get("username")
				.toString());
		holder.address.setText(mItems.get(position).get("address").toString());
		// Sets the box from the map on every bind, so a recycled view that was checked for another
		// row is unchecked here.
		holder.checkBox.setChecked(selmap.get(position));
		holder.delete.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				/*
				 * 删除地址
				 */
				dialog_Detele(mContext, position);
			}
		});
		holder.compile.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(mContext,CreatAddressActivity.class);
				// The row map goes to the editor as the extra "map", so its runtime type must be
				// Serializable or this cast throws.
				intent.putExtra("map", (Serializable)mItems.get(position));
				mContext.startActivity(intent);
			}
		});

		holder.layout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Read before init() wipes the map, so the old state decides whether this tap
				// unselects or selects.
				boolean selected=getSelMap().get(position);
				init();
				if(selected)
                {
					holder.checkBox.setChecked(false);
                 getSelMap().put(position, false);
                 OrderBookActivity.selectedPosition=null;
                 
                }
                else
                {
                	OrderBookActivity.selectedPosition=position+"";
                	holder.checkBox.setChecked(true);
                	 getSelMap().put(position, true);
                	
                }
                // Redraws all rows so the box on the previously chosen row is cleared as well.
                notifyDataSetChanged();
				
			}
		});
		return convertView;
	}

	
	
	/**
	 * Sends a delete for the address whose id is ad. The token is the MD5 of id, user id and the
	 * fixed code joined in that order, so changing any of these parameters also changes the token
	 * input.
	 */
	private void requestData(String ad,final int position)
	{
		startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("id", ad);
		params.put("code", "zhonghua");
		params.put("token", MD5.MD5(ad + userid + "zhonghua"));
		JSONObject json = new JSONObject(params);
		JsonObjectRequest objRequest = new JsonObjectRequest(url_delete,
				json, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject obj)
					{
						stopProgressDialog();
						Map map = Json.getCode(obj);
						if (map.get("ret").toString().equals("1"))
						{
							// 请求成功
							mItems.remove(position);
							// The position was captured when the dialog was confirmed. After that
							// row is removed, the selection is reset to row 0 so the map keys
							// again match the shorter list.
							getinit();
									notifyDataSetChanged();
							Toast.makeText(mContext, "删除成功！", Toast.LENGTH_LONG).show();
						} else
						{
							//请求失败（提示后台返回来的原因）
							Toast.makeText(mContext, map.get("msg").toString(), Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// On a network or server error only the progress dialog is closed; the
						// list is unchanged and no message is shown.
						error.getMessage();
						stopProgressDialog();
					}
				});
		mQueue.add(objRequest);
	}

	 // 存放存有状态的ＭＡＰ
    public synchronized  HashMap<Integer, Boolean> getSelMap() {
        // Created lazily on first use; the method is synchronized so concurrent first calls get
        // one shared map.
        if (selmap == null) {
        	selmap = new HashMap<Integer,Boolean>();
        }
        return selmap;
    }
    

	/**
	 * Caches a row's views in the view tag so recycled rows skip findViewById.
	 */
	public class ViewHolder
	{
		public TextView		name;
		public TextView		address;
		public TextView		phone;
		public CheckBox		checkBox;
		public RelativeLayout		layout;
		public TextView		compile;
		public TextView		delete;

	}

	/**
	 * Dismisses and drops the dialog, so the next start builds a fresh one.
	 */
	private void stopProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void startProgressDialog()
	{
		// Reuses an existing dialog, so a second request started before the first ends shows the
		// same one.
		if (progressDialog == null)
		{
			progressDialog = CustomProgressDialog.createDialog(mContext);
		}
		progressDialog.show();
	}

	/**
	 * 提示对话框
	 */
	public void dialog_Detele(Context context,final int position)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage("是否确定删除?");

		builder.setTitle("提示");

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Reads the row's "id" at confirm time and passes the same position on, so the row
				// can be removed after success.
				requestData(mItems.get(position).get("id").toString(),position);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
