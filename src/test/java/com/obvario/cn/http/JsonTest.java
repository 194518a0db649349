/*
 * Feeds hand-written server replies through Json's static parsers and checks the lists and maps
 * they build: which keys are kept or renamed, when a refusal or a missing field gives null, an
 * empty result or a dropped entry, how msg is URL-decoded, and how timestamps in seconds become
 * dates. Every fixture goes through j, which uses org.json's lenient syntax (unquoted keys, single
 * quotes), so ret:1 arrives as a number and ret:'1' as a string. The tests share no state except
 * the JVM's default time zone, which the date test sets and then restores.
 */
package com.obvario.cn.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The server's replies as the parsers read them, including the parsers no screen calls yet. */
public class JsonTest {

	/**
	 * Turns a fixture's JSONException into an AssertionError, so the tests need no throws clause
	 * and a mistyped fixture shows up as a failed test.
	 */
	private static JSONObject j(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listParsersAnswerNullUnlessRetIsOne() {
		// A refusal (ret 0) makes each of these list parsers answer null, not an empty list.
		JSONObject refused = j("{ret:0,msg:'no',data:[]}");
		assertNull(Json.getBookList(refused));
		assertNull(Json.getGrowList(refused));
		assertNull(Json.getMyNews(refused));
		assertNull(Json.getComment(refused));
		assertNull(Json.getCollection(refused));
		assertNull(Json.getGardeGoods(refused));
		assertNull(Json.getAskList(refused));
		assertNull(Json.getGiftList(refused));
		assertNull(Json.getCheckList(refused));
		assertNull(Json.getShopCar(refused));
		assertNull(Json.getCubNews(refused));
		assertNull(Json.getLoc_Id(j("{ret:'0',msg:'no',data:[]}")));
		// A ret that is not a number also gives null rather than an exception.
		assertNull(Json.getBookList(j("{ret:'yes',data:[]}")));
		// With ret 1 and no data the answer is an empty list, not null, so a caller must tell a
		// refusal apart from an empty result.
		assertEquals(0, Json.getBookList(j("{ret:1}")).size());
	}

	@Test
	public void readsOrdersWithTheirTransportSteps() {
		ArrayList<Map> orders = Json.getBookList(j("{ret:1,data:[{order_id:'A1',phone:'13800000000',dicount:'0',"
				+ "service_time:'2014-05-13 10:00-12:00',real_price:'20',username:'u',price:'25',pay_way:'1',"
				+ "pay_state:'0',transport_state:'1',address:'a',flag:'0',book_state:'3',order_time:'9',"
				+ "market_price:'30',freight:'5',has_evaluation:false,is_back_wash:true,"
				+ "transport_list:[{details:'picked up',date:'d1'},{details:'washed',date:'d2'}]}]}"));
		Map order = orders.get(0);
		assertEquals("A1", order.get("order_id"));
		assertEquals(Boolean.TRUE, order.get("is_back_wash"));
		// The transport_list steps come back as a list of maps under the key "list".
		ArrayList<Map> steps = (ArrayList<Map>) order.get("list");
		assertEquals("washed", steps.get(1).get("details"));
		// An order that lacks fields is left out of the list, while the list itself stays
		// non-null.
		assertEquals(0, Json.getBookList(j("{ret:1,data:[{order_id:'A1'}]}")).size());
	}

	@Test
	public void addressesCouponsAndDistrictsNeedEveryField() {
		Map address = Json.getAddressList(j("{data:[{id:'7',lid:'3',username:'u',phone:'p',level:'1',"
				+ "district:'d',address:'a'}]}")).get(0);
		assertEquals("3", address.get("lid"));
		// Unlike the order list, a single address missing a field makes the whole result null.
		assertNull(Json.getAddressList(j("{data:[{id:'7'}]}")));
		Map coupon = Json.getDiscount(j("{data:[{id:'1',price:'20',end_date:'e',start_date:'s',"
				+ "minimum_consumption:'50'}]}")).get(0);
		assertEquals(Boolean.FALSE, coupon.get("isshow"));
		assertNull(Json.getDiscount(j("{data:[{id:'1'}]}")));
		// The child_node arrays of all top-level districts are flattened into one list: 1 + 2 = 3
		// entries, and index 2 is 'c'.
		ArrayList<Map> districts = Json.getLoc_Id(j("{ret:'1',msg:'',data:[{child_node:[{id:'1',name:'a'}]},"
				+ "{child_node:[{id:'2',name:'b'},{id:'3',name:'c'}]}]}"));
		assertEquals(3, districts.size());
		assertEquals("c", districts.get(2).get("name"));
	}

	@Test
	public void loginKeepsTheMemberOnlyWhenRetIsOneAndDecodesTheMessage() {
		// msg is URL-decoded as UTF-8: the percent escapes become the Chinese text checked on the
		// next lines, and '+' becomes a space.
		Map<String, Object> in = Json.getLogin(j("{ret:'1',msg:'%E7%99%BB%E5%BD%95+ok',data:{userid:'5',"
				+ "number:'N5',amount:'1.00',phone:'13800000000',point:'2'}}"));
		assertEquals("5", in.get("userid"));
		assertEquals("登录 ok", in.get("msg"));
		Map<String, Object> out = Json.getLogin(j("{ret:'0',msg:'bad'}"));
		assertEquals("0", out.get("ret"));
		assertFalse(out.containsKey("userid"));
		// '100%' is not a valid escape, so msg is left out rather than an exception being thrown.
		assertFalse(Json.getLogin(j("{ret:'0',msg:'100%'}")).containsKey("msg"));
		assertEquals("a+b", Json.getCode(j("{ret:'1',msg:'a+b',data:{x:1}}")).get("msg"));
		assertEquals("{\"x\":1}", Json.getCode(j("{ret:'1',msg:'',data:{x:1}}")).get("data"));
		assertFalse(Json.getCode(j("{ret:'1',msg:''}")).containsKey("ret"));
		// getComme, by contrast, decodes '+' to a space.
		assertEquals("a b", Json.getComme(j("{ret:'1',msg:'a+b'}")).get("msg"));
		assertEquals("9.5", Json.getPrice(j("{ret:'1',msg:'',data:'9.5'}")).get("data"));
	}

	@Test
	public void orderDetailsEvaluationAndRulesNeedTheirData() {
		// getBookDetails renames the keys: book_state becomes state, real_price becomes real_pay
		// and price becomes total_price.
		Map details = Json.getBookDetails(j("{ret:'1',msg:'',data:{dicount:'0',sing:'s',service_time:'t',"
				+ "book_state:'4',pay_state:'1',pay_way:'2',real_price:'8',price:'10'}}"));
		assertEquals("4", details.get("state"));
		assertEquals("8", details.get("real_pay"));
		assertEquals("10", details.get("total_price"));
		assertEquals("no", Json.getBookDetails(j("{ret:'0',msg:'no'}")).get("msg"));
		// With ret 0 the data is not read, even when it is present.
		assertFalse(Json.getBookDetails(j("{ret:'0',msg:'no',data:{}}")).containsKey("state"));

		Map evaluation = Json.getPingjia(j("{ret:'1',msg:'',data:{evaluation:{s_level:5,d_level:'4',"
				+ "t_level:3,l_level:2,remark:'r',date:'d'}}}"));
		// The level was sent as the string '4' and comes back as the Integer 4.
		assertEquals(4, evaluation.get("d_level"));
		assertTrue(Json.getPingjia(j("{ret:'1',msg:'',data:{}}")).isEmpty());
		assertEquals("0", Json.getPingjia(j("{ret:'0',msg:'',data:{}}")).get("ret"));

		assertEquals("rule", Json.getGardRule(j("{ret:'1',msg:'%',data:{content:'rule'}}")));
		assertNull(Json.getGardRule(j("{ret:'1',msg:''}")));
	}

	@Test
	public void memberListsKeepTheirFieldsUnderTheAppsKeys() {
		// The numeric growth 12 comes back as the string "12".
		assertEquals("12", Json.getGrowList(j("{ret:1,msg:'',data:[{growth:12}]}")).get(0));
		assertEquals("hi", Json.getComment(j("{ret:1,msg:'',data:[{truename:'t',comment:'hi',time:'1'}]}"))
				.get(0).get("comment"));
		Map goods = Json.getGardeGoods(j("{ret:1,msg:'',data:[{explain:'e',iid:'9',name:'n',content:'c',"
				+ "integral:'300'}]}")).get(0);
		assertEquals("9", goods.get("gid"));
		assertEquals("300", goods.get("price"));
		assertEquals("u1", Json.getCheckList(j("{ret:1,msg:'',data:[{uid:'u1',username:'a',truename:'b',"
				+ "tel:'c',corpname:'d',jobtitle:'e'}]}")).get(0).get("id"));
		assertNull(Json.getCheckList(j("{ret:1,msg:'',data:[{uid:'u1'}]}")));
		String item = "{cid:'1',gid:'2',name:'n',explain:'e',price:'12.5'}";
		assertEquals("12.5", Json.getCollection(j("{ret:1,msg:'',data:[" + item + "]}")).get(0).get("price"));
		assertNull(Json.getCollection(j("{ret:1,msg:'',data:[{cid:'1'}]}")));
		// getShopCar parses the price into a Double, while getCollection above keeps the string
		// "12.5".
		assertEquals(12.5, Json.getShopCar(j("{ret:1,msg:'',data:[" + item + "]}")).get(0).get("price"));

		// Each inner array is stored under its position as a string key ("0", "1"); an empty inner
		// array gives an empty list.
		Map news = Json.getCubNews(j("{ret:1,msg:'',data:[[{title:'a',url:'u',time:'t'}],[]]}"));
		assertEquals("a", ((ArrayList<Map>) news.get("0")).get(0).get("title"));
		assertEquals(0, ((ArrayList<Map>) news.get("1")).size());
		Map onlyFirst = Json.getCubNews(j("{ret:1,msg:'',data:[[]]}"));
		assertTrue(onlyFirst.containsKey("0"));
		assertFalse(onlyFirst.containsKey("1"));
	}

	@Test
	public void timesInSecondsArePrintedAsDates() {
		TimeZone zone = TimeZone.getDefault();
		// Formatting uses the default zone, so it is pinned to UTC to make the expected text
		// fixed. The finally block puts the old zone back for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			String at = "{ret:1,msg:'',data:[{title:'t',content:'c',flag:'f',time:'1400000000'}]}";
			// 1400000000 s = 16203 days + 60800 s, and 60800 s = 16:53:20 past midnight UTC.
			assertEquals("2014-05-13 16:53:20", Json.getMyNews(j(at)).get(0).get("time"));
			assertEquals("2014-05-13 16:53:20", Json.getAskList(j(at)).get(0).get("time"));
			assertEquals("2014-05-13 16:53:20", Json.getGiftList(j(at)).get(0).get("time"));
			try {
				// A time that is not a number throws a NumberFormatException instead of giving
				// null. fail() runs only if nothing was thrown.
				Json.getMyNews(j("{ret:1,msg:'',data:[{title:'t',content:'c',time:'soon'}]}"));
				fail();
			} catch (NumberFormatException expected) {
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
