/*
 * Turns server responses shaped as a JSONObject with ret, msg and data fields into plain HashMaps
 * and ArrayLists of maps, so callers read results by string key instead of walking JSON. Each
 * static method stands alone: it reads ret, which some methods compare as the string "1" and
 * others as the int 1, then copies a fixed set of fields out of data into new maps. No state is
 * shared between calls, and the date formatters are created per entry. Parse failures are printed,
 * and each method signals them in its own way: null, an empty map, or a list holding only the
 * entries read before the failure.
 */
package com.obvario.cn.http;

import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static converters; nothing is instantiated or cached between calls.
 */
public class Json {

	
	
	
	
	
	/**
	 * Reads every element of data into a map of seven string fields, without checking ret. Any
	 * exception, including a missing field in one element, resets the result to null, so callers
	 * get either the full list or null and never a partial one.
	 */
	public static ArrayList<Map> getAddressList(JSONObject jsObject){
		ArrayList<Map> al=null;
		try{
			 JSONArray jsonarray = jsObject.getJSONArray("data");
			if(jsonarray!=null){
			al = new ArrayList<Map>();
			for (int i = 0; i < jsonarray.length(); i++) {
				Map map=new HashMap();
				String id = jsonarray.getJSONObject(i).getString("id");
				String lid = jsonarray.getJSONObject(i).getString("lid");
				String username = jsonarray.getJSONObject(i).getString("username");
				String phone = jsonarray.getJSONObject(i).getString("phone");
				String level = jsonarray.getJSONObject(i).getString("level");
				String district = jsonarray.getJSONObject(i).getString("district");
				String address= jsonarray.getJSONObject(i).getString("address");
				 map.put("id", id);
				 map.put("username", username);
				 map.put("lid", lid);
				 map.put("address", address);
				 map.put("phone", phone);
				 map.put("level", level);
				 map.put("district", district);
				 map.put("address", address);
				 al.add(map);
			}
			}
		}catch (Exception e) {
			e.printStackTrace();
			al=null;
		}
		return al;
	}

	
	/**
	 * Follows the same all-or-nothing pattern as getAddressList. Each entry also gets isshow set
	 * to Boolean false, a key that does not come from the JSON, so callers reading it must cast to
	 * Boolean rather than String.
	 */
	public static ArrayList<Map> getDiscount(JSONObject jsObject){
		ArrayList<Map> al=null;
		try{
			 JSONArray jsonarray = jsObject.getJSONArray("data");
			if(jsonarray!=null){
			al = new ArrayList<Map>();
			for (int i = 0; i < jsonarray.length(); i++) {
				Map map=new HashMap();
				String id = jsonarray.getJSONObject(i).getString("id");
				String price = jsonarray.getJSONObject(i).getString("price");
				String end_date = jsonarray.getJSONObject(i).getString("end_date");
				String start_date = jsonarray.getJSONObject(i).getString("start_date");
				String minimum_consumption = jsonarray.getJSONObject(i).getString("minimum_consumption");
				
				 map.put("id", id);
				 map.put("end_date", end_date);
				 map.put("price", price);
				 map.put("start_date", start_date);
				 map.put("minimum_consumption", minimum_consumption);
				 map.put("isshow", false);
				 al.add(map);
			}
			}
		}catch (Exception e) {
			e.printStackTrace();
			al=null;
		}
		return al;
	}

	
	/**
	 * Flattens a two-level tree. For every element of data it walks that element's child_node
	 * array and appends one id/name map per child to a single list. For example, data
	 * [{child_node:[A,B]},{child_node:[C]}] yields [A,B,C], and the result no longer records which
	 * parent each child came from.
	 */
	public static ArrayList getLoc_Id(JSONObject jsObject){
		ArrayList al=null;
		
		try{
		 Map map=new HashMap();
		 // al is already an empty list when msg and ret are read, so a response missing either
		 // field returns that empty list rather than null, while a ret other than "1" returns
		 // null.
		 al = new ArrayList<Map>();
		 String msg = jsObject.getString("msg");
		 String ret = jsObject.getString("ret");
		 if(!ret.equals("1"))
			return null;
		
		 JSONArray jsonarray = jsObject.getJSONArray("data");
		 if(jsonarray!=null){
		    al = new ArrayList<Map>();
		    for(int i=0;i<jsonarray.length();i++){
		    	// Every element of data must have child_node; a missing one throws and ends both
		    	// loops.
		    	JSONArray child=jsonarray.getJSONObject(i).getJSONArray("child_node");
			for (int j = 0; j < child.length(); j++) {
				 Map mapChild=new HashMap();
				 String id = child.getJSONObject(j).getString("id");
				 String name = child.getJSONObject(j).getString("name");
				 mapChild.put("id", id);
				 mapChild.put("name", name);
				 al.add(mapChild);
			}
		    }
		 }
		}catch(Exception e){
			// Unlike getAddressList, al is not cleared here, so a failure inside the loops returns
			// the children collected so far.
			e.printStackTrace();
		}
		return al;
		
	}
	/**
	 * The returned map is never null, because it is created before any field is read. When ret is
	 * "1", all five user fields are read from data before any of them is put, so a missing one
	 * jumps to the handler and the call returns an empty map. ret and msg are added last.
	 */
	public static Map<String,Object> getLogin(JSONObject jsObject){
		Map<String,Object> map=null;
		try {
			map=new HashMap<String, Object>();
			String msg = jsObject.getString("msg");
			String ret = jsObject.getString("ret");
			if(ret.equals("1")){
				JSONObject jb = jsObject.getJSONObject("data");
				String userid = jb.getString("userid");
				String number = jb.getString("number");
				String amount = jb.getString("amount");
				String phone = jb.getString("phone");
				String point = jb.getString("point");
				map.put("userid",userid );
				map.put("number",number );
				map.put("amount",amount );
				map.put("phone",phone );
				map.put("point",point );
			}
			
			map.put("ret", ret);
			// URLDecoder turns %XX sequences and '+' into characters. A malformed escape throws
			// IllegalArgumentException, which the handler below catches, leaving ret in the map
			// without msg.
			map.put("msg", URLDecoder.decode(msg,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
		
	}
	/**
	 * Keeps only ret and msg, decoding msg as getLogin does. An empty map means msg or ret was
	 * missing.
	 */
	public static Map<String,Object> getComme(JSONObject jsObject){
		Map<String,Object> map=null;
		try {
			map=new HashMap<String, Object>();
			String msg = jsObject.getString("msg");
			String ret = jsObject.getString("ret");
			
			map.put("ret", ret);
			map.put("msg", URLDecoder.decode(msg,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
		
	}
	/**
	 * Unlike getLogin, msg is stored exactly as received, with no URL decoding, and data is read
	 * as a string. All three reads come before any put, so a response without data yields an empty
	 * map.
	 */
	public static Map<String,Object> getCode(JSONObject jsObject){
		Map<String,Object> map=null;
		try {
			map=new HashMap<String, Object>();
			String msg = jsObject.getString("msg");
			String ret = jsObject.getString("ret");
			String data = jsObject.getString("data");
			map.put("ret", ret);
			map.put("msg", msg);
			map.put("data",data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
		
	}
	/**
	 * Reads the same fields with the same handling as getCode.
	 */
	public static Map<String,Object> getPrice(JSONObject jsObject){
		Map<String,Object> map=null;
		try {
			map=new HashMap<String, Object>();
			String msg = jsObject.getString("msg");
			String ret = jsObject.getString("ret");
			String data = jsObject.getString("data");
			map.put("ret", ret);
			map.put("msg", msg);
			map.put("data",data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	public static Map getBookDetails(JSONObject jsObject){
		Map<String,Object> map=null;
		try {
			map=new HashMap<String, Object>();
			String msg = jsObject.getString("msg");
			String ret = jsObject.getString("ret");
			// data is needed only when ret is "1": a failure without data keeps its ret and msg, and
			// a success without data comes back empty.
			JSONObject jb = jsObject.optJSONObject("data");
			if(ret.equals("1")){
				// Several keys are renamed on the way. real_price is stored as real_pay and price
				// as total_price, while state and book_state are both copied from the book_state
				// field and so always hold the same value.
				String dicount = jb.getString("dicount");
				String sing = jb.getString("sing");
				String service_time = jb.getString("service_time");
				String state = jb.getString("book_state");
				String pay_state = jb.getString("pay_state");
				String book_state = jb.getString("book_state");
				String pay_way = jb.getString("pay_way");
				String real_pay = jb.getString("real_price");
				String total_price = jb.getString("price");
				map.put("dicount", dicount);
				map.put("sing", sing);
				map.put("service_time", service_time);
				map.put("state", state);
				map.put("pay_state", pay_state);
				map.put("book_state", book_state);
				map.put("total_price",total_price);
				map.put("real_pay",real_pay);
				map.put("pay_way", pay_way);
				
			}
			map.put("ret", ret);
			map.put("msg", URLDecoder.decode(msg,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
		
	}
	public static Map getPingjia(JSONObject jsObject){
		Map<String,Object> map=null;
		try {
			map=new HashMap<String, Object>();
			String msg = jsObject.getString("msg");
			String ret = jsObject.getString("ret");
			// As in getBookDetails, data is needed only when ret is "1"; there a missing data or
			// evaluation empties the result.
			JSONObject jb = jsObject.optJSONObject("data");
			if(ret.equals("1")){
				// The values sit one level deeper, under data.evaluation. The four levels are
				// stored as Integer objects by getInt, while remark and date stay strings.
				JSONObject pingjia = jb.getJSONObject("evaluation");
				int s_level = pingjia.getInt("s_level");
				int d_level = pingjia.getInt("d_level");
				int t_level = pingjia.getInt("t_level");
				int l_level = pingjia.getInt("l_level");
				String remark = pingjia.getString("remark");
				String date = pingjia.getString("date");
				map.put("s_level", s_level);
				map.put("d_level", d_level);
				map.put("t_level", t_level);
				map.put("l_level", l_level);
				map.put("remark", remark);
				map.put("date", date);
			}
			map.put("ret", ret);
			map.put("msg", URLDecoder.decode(msg,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * Returns only data.content, and ret is not checked, so any response carrying that field
	 * yields its text. Null comes back when data or content is missing. msg is decoded only after
	 * content is assigned, so a malformed msg still returns the content.
	 */
	public static String getGardRule(JSONObject jsObject){
		
		String content=null;
		try {
			Map<String,Object> map=new HashMap<String, Object>();
			String msg = jsObject.getString("msg");
			String ret = jsObject.getString("ret");
			JSONObject jb = jsObject.getJSONObject("data");
			content = jb.getString("content");
			map.put("content", content);
			map.put("ret", ret);			
			map.put("msg", URLDecoder.decode(msg,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
		
	}
	
	/**
	 * Reads ret with getInt and returns null unless it is 1. Each order becomes a map of its
	 * string fields, two Booleans, and under list an ArrayList of details/date maps built from
	 * transport_list in server order. Only JSONException is caught, and arlist is not reset, so a
	 * failure returns the orders completed before it.
	 */
	public static ArrayList<Map> getBookList(JSONObject jsObject){
		ArrayList<Map> arlist=null;
		try {
			
			int ret = jsObject.getInt("ret");
			
			
			if(ret!=1)
				return null;
			arlist=new ArrayList<Map>();
			JSONArray ja=jsObject.getJSONArray("data");
			
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					String order_id=ja.getJSONObject(i).getString("order_id");
					String phone=ja.getJSONObject(i).getString("phone");
					String dicount=ja.getJSONObject(i).getString("dicount");
					String service_time=ja.getJSONObject(i).getString("service_time");
					String real_price=ja.getJSONObject(i).getString("real_price");
					String username=ja.getJSONObject(i).getString("username");
					String price=ja.getJSONObject(i).getString("price");
					String pay_way=ja.getJSONObject(i).getString("pay_way");
					String pay_state=ja.getJSONObject(i).getString("pay_state");
					String transport_state=ja.getJSONObject(i).getString("transport_state");
					String address=ja.getJSONObject(i).getString("address");
					String flag=ja.getJSONObject(i).getString("flag");
					String book_state=ja.getJSONObject(i).getString("book_state");
					String order_time=ja.getJSONObject(i).getString("order_time");
					String market_price=ja.getJSONObject(i).getString("market_price");
					String freight=ja.getJSONObject(i).getString("freight");
					boolean has_evaluation=ja.getJSONObject(i).getBoolean("has_evaluation");
					boolean is_back_wash=ja.getJSONObject(i).getBoolean("is_back_wash");
					// transport_list is required in every order. An empty array gives an empty
					// list, while a missing one throws and ends the outer loop.
					JSONArray jt=ja.getJSONObject(i).getJSONArray("transport_list");
					ArrayList<Map> list=new ArrayList<Map>();
					for (int j = 0; j < jt.length(); j++) {
						Map m=new HashMap();
						String details=jt.getJSONObject(j).getString("details");
						String date=jt.getJSONObject(j).getString("date");
						m.put("details",details);
						m.put("date",date);
						list.add(m);
					}
					Map map=new HashMap();
					map.put("book_state", book_state);
					map.put("order_time", order_time);
					map.put("phone", phone);
					map.put("order_id", order_id);
					map.put("dicount", dicount);
					map.put("service_time", service_time);
					map.put("real_price", real_price);
					map.put("username", username);
					map.put("pay_way", pay_way);
					map.put("pay_state", pay_state);
					map.put("transport_state", transport_state);
					map.put("has_evaluation", has_evaluation);
					map.put("is_back_wash", is_back_wash);
					map.put("address", address);
					map.put("flag", flag);
					map.put("price", price);
					map.put("market_price",market_price);
					map.put("freight", freight);
					map.put("list",list);
					arlist.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arlist;
	}
	/**
	 * Returns just the growth strings of data, in order. It returns null when ret is not 1 or when
	 * msg is missing, since getString throws without it.
	 */
	public static ArrayList<String> getGrowList(JSONObject jsObject){
		ArrayList<String> arlist=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret!=1)
				return null;
			arlist=new ArrayList<String>();
			JSONArray ja=jsObject.getJSONArray("data");
			
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					String growth=ja.getJSONObject(i).getString("growth");
					
					arlist.add(growth);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arlist;
	}
	/**
	 * Returns null when ret is not 1 or msg is missing. Otherwise it copies each entry's title and
	 * content and turns its time into formatted text. A JSONException part-way through returns the
	 * entries already read.
	 */
	public static ArrayList<Map> getMyNews(JSONObject jsObject){
		ArrayList<Map> arlist=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret!=1)
				return null;
			arlist=new ArrayList<Map>();
			JSONArray ja=jsObject.getJSONArray("data");
			
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					Map map=new HashMap();
					String title=ja.getJSONObject(i).getString("title");
					String content=ja.getJSONObject(i).getString("content");
					String ds=ja.getJSONObject(i).getString("time");
				
					// The pattern uses HH, the 0-23 hour, and formats in the device's default time
					// zone. java.sql.Date keeps the full millisecond value, so the time part still
					// prints.
					SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Appending "000" multiplies the seconds by 1000 as text, giving the
					// milliseconds Date expects; for example "1500000000" becomes 1500000000000. A
					// non-numeric time throws NumberFormatException, which the JSONException
					// handler does not catch, so it propagates out of the method.
					Date dd = new Date(Long.parseLong(ds+"000"));
					map.put("title", title);
					map.put("content", content);
					map.put("time", sim.format(dd));
					arlist.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arlist;
	}
	/**
	 * Copies truename, comment and time as strings. Here time is kept as received rather than
	 * converted as in getMyNews, and a JSONException returns the entries read so far.
	 */
	public static ArrayList<Map> getComment(JSONObject jsObject){
		ArrayList<Map> arlist=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret!=1)
				return null;
			arlist=new ArrayList<Map>();
			JSONArray ja=jsObject.getJSONArray("data");
			
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					Map map=new HashMap();
					String truename=ja.getJSONObject(i).getString("truename");
					String comment=ja.getJSONObject(i).getString("comment");
					String time=ja.getJSONObject(i).getString("time");
					map.put("truename", truename);
					map.put("time", time);
					map.put("comment", comment);
					arlist.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arlist;
	}
	
	
	/**
	 * data must be an array of arrays. Inner array 0 goes under the key "0" and inner array 1
	 * under "1", each as a list of title/url/time maps, and any further inner arrays are ignored.
	 * It returns null unless ret is 1.
	 */
	public static Map getCubNews(JSONObject jsObject){
		Map tmap=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret==1){
				tmap=new HashMap();
			JSONArray ja=jsObject.getJSONArray("data");
			if(ja.getJSONArray(0)!=null){
			  ArrayList<Map> arlist=new ArrayList<Map>();
			  JSONArray ja0=ja.getJSONArray(0);
			  if(ja0!=null){
				for (int i = 0; i < ja0.length(); i++) {
					Map map=new HashMap();
					String title=ja0.getJSONObject(i).getString("title");
					String url=ja0.getJSONObject(i).getString("url");
					String time=ja0.getJSONObject(i).getString("time");
					map.put("title", title);
					map.put("url", url);
					map.put("time", time);
					arlist.add(map);
				}
			  }
			tmap.put("0", arlist);
			}
			// When data holds only one inner array, getJSONArray(1) throws, the handler catches
			// it, and the map is returned with the key "0" only.
			if(ja.getJSONArray(1)!=null){
				  ArrayList<Map> arlist=new ArrayList<Map>();
				  JSONArray ja1=ja.getJSONArray(1);
				  if(ja1!=null){
					for (int i = 0; i < ja1.length(); i++) {
						Map map=new HashMap();
						String title=ja1.getJSONObject(i).getString("title");
						String url=ja1.getJSONObject(i).getString("url");
						String time=ja1.getJSONObject(i).getString("time");
						map.put("title", title);
						map.put("url", url);
						map.put("time", time);
						arlist.add(map);
					}
				  }
				tmap.put("1", arlist);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tmap;
	}
	
	/**
	 * Returns null unless ret is 1. A JSONException at any element also gives null, because the
	 * list is reset in the handler. price stays a string here, while getShopCar reads the same
	 * field as a Double.
	 */
	public static ArrayList<Map> getCollection(JSONObject jsObject){
		ArrayList<Map> arlist=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret==1){
				arlist=new ArrayList<Map>();
			JSONArray ja=jsObject.getJSONArray("data");
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					Map map=new HashMap();
					String cid=ja.getJSONObject(i).getString("cid");
					String gid=ja.getJSONObject(i).getString("gid");
					String name=ja.getJSONObject(i).getString("name");
					String explain=ja.getJSONObject(i).getString("explain");
					String price=ja.getJSONObject(i).getString("price");
					map.put("cid", cid);
					map.put("gid", gid);
					map.put("name", name);
					map.put("explain", explain);
					map.put("price", price);
					arlist.add(map);
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			arlist=null;
		}
		return arlist;
	}
	
	
	/**
	 * Uses the same key layout as getCollection but fills it from other fields: iid is stored as
	 * gid and integral as price, and there is no cid.
	 */
	public static ArrayList<Map> getGardeGoods(JSONObject jsObject){
		ArrayList<Map> arlist=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret==1){
				arlist=new ArrayList<Map>();
			JSONArray ja=jsObject.getJSONArray("data");
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					Map map=new HashMap();
					String explain=ja.getJSONObject(i).getString("explain");
					String gid=ja.getJSONObject(i).getString("iid");
					String name=ja.getJSONObject(i).getString("name");
					String content=ja.getJSONObject(i).getString("content");
					String price=ja.getJSONObject(i).getString("integral");
				
					map.put("content", content);
					map.put("gid", gid);
					map.put("name", name);
					map.put("explain", explain);
					map.put("price", price);
					arlist.add(map);
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			arlist=null;
		}
		return arlist;
	}
	
	/**
	 * Formats time the same way as getMyNews, with the same seconds-to-milliseconds step and the
	 * same uncaught NumberFormatException. Unlike getMyNews, a JSONException here returns null
	 * instead of a partial list.
	 */
	public static ArrayList<Map> getAskList(JSONObject jsObject){
		ArrayList<Map> arlist=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret==1){
				arlist=new ArrayList<Map>();
			JSONArray ja=jsObject.getJSONArray("data");
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					Map map=new HashMap();
					String flag=ja.getJSONObject(i).getString("flag");
					String content=ja.getJSONObject(i).getString("content");
					String ds=ja.getJSONObject(i).getString("time");
				
					SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dd = new Date(Long.parseLong(ds+"000"));
					map.put("flag", flag);
					map.put("content", content);
					map.put("time", sim.format(dd));
					arlist.add(map);
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			arlist=null;
		}
		return arlist;
	}
	
	/**
	 * Works like getMyNews without content, returning title plus formatted time. It returns null
	 * when ret is not 1, and after that point a JSONException returns the entries read so far.
	 */
	public static ArrayList<Map> getGiftList(JSONObject jsObject){
		ArrayList<Map> arlist=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret!=1)
				return null;
			arlist=new ArrayList<Map>();
			JSONArray ja=jsObject.getJSONArray("data");
			
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					Map map=new HashMap();
					String title=ja.getJSONObject(i).getString("title");
					String ds=ja.getJSONObject(i).getString("time");
				
					SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dd = new Date(Long.parseLong(ds+"000"));
					map.put("title", title);
					map.put("time", sim.format(dd));
					arlist.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arlist;
	}
	
	
	/**
	 * Stores uid under the key id, and all six fields are strings. Any JSONException, including a
	 * missing field in one entry, turns the result into null.
	 */
	public static ArrayList<Map> getCheckList(JSONObject jsObject){
		ArrayList<Map> arlist=null;
		try {
			
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			
			if(ret==1){
				arlist=new ArrayList<Map>();
			JSONArray ja=jsObject.getJSONArray("data");
			if(ja!=null){
				for (int i = 0; i < ja.length(); i++) {
					Map map=new HashMap();
					String id=ja.getJSONObject(i).getString("uid");
					String username=ja.getJSONObject(i).getString("username");
					String truename=ja.getJSONObject(i).getString("truename");
					String tel=ja.getJSONObject(i).getString("tel");
					String corpname=ja.getJSONObject(i).getString("corpname");
					String jobtitle=ja.getJSONObject(i).getString("jobtitle");
					map.put("username", username);
					map.put("tel", tel);
					map.put("truename", truename);
					map.put("id", id);
					map.put("jobtitle", jobtitle);
					map.put("corpname", corpname);
					arlist.add(map);
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			arlist=null;
		}
		return arlist;
	}
	
	/**
	 * Reads price with getDouble, so each map holds a Double rather than the String that
	 * getCollection stores. It returns null when ret is not 1, and a later JSONException returns
	 * the items read so far.
	 */
	public static ArrayList<Map> getShopCar(JSONObject jsObject){
		ArrayList<Map> al=null;
		try{
			String msg = jsObject.getString("msg");
			int ret = jsObject.getInt("ret");
			
			if(ret!=1)
				return null;
			 al=new ArrayList<Map>();
			 JSONArray ja=jsObject.getJSONArray("data");
				if(ja!=null){
					for (int i = 0; i < ja.length(); i++) {
						Map m=new HashMap();
						String cid=ja.getJSONObject(i).getString("cid");
						String gid=ja.getJSONObject(i).getString("gid");
						String name=ja.getJSONObject(i).getString("name");
						String explain=ja.getJSONObject(i).getString("explain");
						double price=ja.getJSONObject(i).getDouble("price");
						m.put("cid", cid);
						m.put("gid", gid);
						m.put("name", name);
						m.put("explain", explain);
						m.put("price", price);
						al.add(m);
					}
				}
			}catch (JSONException e) {
			e.printStackTrace();
		}
		return al;
	}
}
