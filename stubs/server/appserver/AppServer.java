/*
 * Serves the app's XML endpoints from an in-memory Data model over the JDK HttpServer. handle
 * counts open requests and records when each was answered, so quietFor can tell a caller that
 * traffic has stopped. answer merges the query and form into Params, then sends image paths to
 * generated PNGs and feature_page.asp to HTML. All other paths go through route to a named
 * handler, which runs while the Data lock is held. Handlers build records with rec and list and
 * cut lists to pages with page. Refusals give a message record, an unknown route or any exception
 * gives an empty recordset, and every answer has status 200.
 */
package appserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import appserver.Data.Brand;
import appserver.Data.Campaign;
import appserver.Data.Deal;
import appserver.Data.Location;
import appserver.Data.User;

/**
 * A replacement of the app's XML backend (the .asp endpoints under BaseUrl) for local runs and
 * tests: JDK HttpServer on localhost:8080, context /api_core/, seeded from data.json and keeping
 * in memory what the app writes (favourites, ratings, redemptions, read marks, profiles). It
 * serves plain generated PNGs for the image URLs it hands out. Routes on the last path segment,
 * without case; GET and POST; query and form body merged.
 */
public class AppServer implements HttpHandler {

	public static final int PORT = 8080;
	static final String BASE = "http://localhost:" + PORT + "/api_core/";
	static final String DATA_FILE = "stubs/server/appserver/data.json";

	private final HttpServer server;
	private final Data data;
	private final AtomicInteger open = new AtomicInteger();
	private volatile long lastAnswered;

	private AppServer(Data data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api_core/", this);
		server.start();
	}

	/** Starts on port 8080 with the seed stubs/server/appserver/data.json (relative to the project root). */
	public static AppServer start() {
		try {
			return new AppServer(Data.load(Paths.get(DATA_FILE)), PORT);
		} catch (IOException e) {
			throw new IllegalStateException("AppServer: " + e, e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** The live data model; test code may change a record (e.g. store a paid, current member). */
	public Data data() {
		return data;
	}

	public static void main(String[] args) {
		start();
		System.out.println("AppServer on " + BASE + " (data " + Paths.get(DATA_FILE).toAbsolutePath() + ")");
	}

	/** True while no request is open and none has been answered for the given milliseconds. */
	public boolean quietFor(long millis) {
		return open.get() == 0 && System.currentTimeMillis() - lastAnswered >= millis;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		open.incrementAndGet();
		try {
			answer(ex);
		} finally {
			lastAnswered = System.currentTimeMillis();
			open.decrementAndGet();
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "text/xml; charset=utf-8";
		try {
			Params p = new Params(ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.US);
			if (path.contains("/img/") || name.equals("specific_label.asp")) {
				body = image(name, p);
				type = "image/png";
			} else if (name.equals("feature_page.asp")) {
				synchronized (data) {
					body = featurePage(p).getBytes(StandardCharsets.UTF_8);
				}
				type = "text/html; charset=utf-8";
			} else {
				String xml;
				synchronized (data) {
					xml = route(name, p);
				}
				body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + list("")).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String route(String name, Params p) {
		switch (name) {
		case "login.asp": return login(p);
		case "list_customer_detail.asp": return customerDetail(p);
		case "password_reset.asp": return passwordReset(p);
		case "usersxml.asp": return users(p);
		case "deals.asp": return categories(p);
		case "merchant.asp": return merchant(p);
		case "list_deal.asp": return dealDetail(p);
		case "transactions.asp": return transaction(p);
		case "favorites.asp": return favorites(p);
		case "rating.asp": return rating(p);
		case "customer_list.asp": return customerList(p);
		case "get_insurnace_card.asp": return insuranceCard(p);
		case "message.asp": return messages(p);
		case "message_read.asp": return messageRead(p);
		case "message_summary.asp": return messageSummary(p);
		case "beacon_message.asp": return beaconMessage(p);
		case "slider_list.asp": return slider();
		case "parser_token.asp": return parserToken(p);
		case "countries.xml": return countries();
		case "states.xml": return states(p);
		case "cities.xml": return cities(p);
		case "morelocation.xml": return moreLocations(p);
		default: return list("");
		}
	}

	// ---------------------------------------------------------------- members

	private String login(Params p) {
		User u = data.userByLogin(p.get("P4"));
		if (u == null || !u.password.equals(p.get("P5")))
			return list(rec("record", "Primary_ID", "0", "Saved", "", "Message", "", "Bonus_Balance", "", "Background", "",
					"Brand_Logo", "", "ExpDate", ""));
		Map<String, String> t = data.totals(u.id);
		return list(rec("record", "Primary_ID", u.id, "Saved", t.get("amount_saved"), "Message", u.memberType, "Bonus_Balance",
				t.get("points"), "Background", "", "Brand_Logo", BASE + "img/logo.png", "ExpDate", u.expDate));
	}

	private String customerDetail(Params p) {
		User u = data.userByLogin(p.get("Username"));
		if (u == null || !u.password.equals(p.get("Password")))
			return list("");
		return list(rec("record", "Person_First", u.first, "Person_Last", u.last, "Person_Address1", u.address1, "Person_Address2",
				u.address2, "Person_City", u.city, "Person_State", u.state, "Person_Country", u.country, "Person_ZipCode", u.zip,
				"Person_phone", u.phone, "Person_email", u.email, "System_Group", u.systemGroup, "Sub_Group", u.subGroup,
				"Local_Notification", u.localNotification));
	}

	private String passwordReset(Params p) {
		User u = data.userByLogin(p.get("P4"));
		if (u == null)
			return list(rec("record", "email", "not found"));
		String note = "To: " + u.email + " | Password reset for user " + u.username + ": " + BASE + "reset?user=" + u.id;
		data.outbox.add(note);
		System.out.println("AppServer outbox: " + note);
		return list(rec("record", "email", "sent"));
	}

	/** Action 1 sign-up, 2 profile edit, 9 merchant submission. */
	private String users(Params p) {
		String action = String.valueOf(p.get("Action"));
		if (action.equals("1")) {
			Data.Group group = null;
			for (Data.Group g : data.groups)
				if (g.code.equalsIgnoreCase(String.valueOf(p.get("Primary_ID"))))
					group = g;
			if (group == null)
				return list(rec("record", "Primary_ID", "", "message", "Invalid group code"));
			if (data.userByLogin(p.get("Person_email")) != null)
				return list(rec("record", "Primary_ID", 0, "message", "Email already used"));
			if (p.get("User_Name") == null || data.userByLogin(p.get("User_Name")) != null)
				return list(rec("record", "Primary_ID", -1, "message", "Username already used"));
			User u = new User();
			for (User o : data.users)
				u.id = Math.max(u.id, o.id);
			u.id = Math.max(u.id + 1, 2);
			u.username = p.get("User_Name");
			u.password = p.or("Password", "");
			u.email = p.or("Person_email", "");
			u.prefix = p.or("Prefix", "");
			u.first = p.or("Person_First", "");
			u.last = p.or("Person_Last", "");
			u.phone = p.or("Person_phone", "");
			u.systemGroup = group.systemGroup;
			u.subGroup = group.subGroup;
			// A new member is unpaid until a membership is bought.
			u.expDate = LocalDate.now().format(Data.DATE);
			data.users.add(u);
			return list(rec("record", "Primary_ID", u.id, "message", "Account created"));
		}
		User u = userFrom(p);
		if (action.equals("2")) {
			if (u == null) {
				User named = data.userByLogin(p.get("User_Name"));
				u = named != null && named.password.equals(p.get("Password")) ? named : null;
			}
			if (u == null)
				return list(rec("record", "Primary_ID", 0, "message", "Member not found"));
			u.first = p.or("Person_First", u.first);
			u.last = p.or("Person_Last", u.last);
			u.address1 = p.has("Person_Address1") ? p.or("Person_Address1", "") : u.address1;
			u.address2 = p.has("Person_Address2") ? p.or("Person_Address2", "") : u.address2;
			u.city = p.has("Person_City") ? p.or("Person_City", "") : u.city;
			u.state = p.has("Person_State") ? p.or("Person_State", "") : u.state;
			u.zip = p.has("Person_ZipCode") ? p.or("Person_ZipCode", "") : u.zip;
			u.country = p.or("Person_Country", u.country);
			u.phone = p.has("Person_phone") ? p.or("Person_phone", "") : u.phone;
			return list(rec("record", "Primary_ID", u.id, "message", "Profile updated"));
		}
		if (action.equals("9") && u != null) {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("submitted_by", "" + u.id);
			for (String k : new String[] { "Company_Name", "Company_Contact_Person", "Company_Address1", "Company_City",
					"Company_State", "Company_ZipCode", "Company_Phone_Number", "Company_Country" })
				m.put(k, p.or(k, ""));
			data.merchantSubmissions.add(m);
			return list(rec("record", "Primary_ID", data.merchantSubmissions.size(), "message", "Submitted"));
		}
		return list(rec("record", "Primary_ID", 0, "message", "Request not understood"));
	}

	private String parserToken(Params p) {
		User u = userFrom(p, "P5");
		if (u != null)
			u.token = p.or("token", "");
		return list(rec("record", "message", u != null ? "Success" : "Member not found"));
	}

	/** The member named by the first of the given parameters that holds a number, else by uuid. */
	private User userFrom(Params p, String... names) {
		for (String n : names) {
			int id = leadingInt(p.get(n));
			if (id > 0)
				return data.user(id);
		}
		return data.user(leadingInt(p.get("uuid")));
	}

	// ---------------------------------------------------------------- deals

	private String categories(Params p) {
		Double lat = p.dbl("lat"), lng = p.dbl("long");
		List<Deal> found = filter(p, lat, lng, false);
		Map<String, Integer> count = new LinkedHashMap<>();
		for (Deal d : found)
			count.merge(d.category, 1, Integer::sum);
		if (found.isEmpty())
			return list("");
		StringBuilder sb = new StringBuilder(rec("record", "Category", "All Categories", "Total", found.size()));
		count.keySet().stream().sorted().forEach(c -> sb.append(rec("record", "Category", c, "Total", count.get(c))));
		return list(sb.toString());
	}

	/**
	 * Mode C (deal listing) when General_deals or Merchant_Address is sent; else mode A (one
	 * record per brand) for Merchant_Name=All; else mode B (one record per location of a brand).
	 */
	private String merchant(Params p) {
		Double lat = p.dbl("lat"), lng = p.dbl("long");
		List<Deal> found = filter(p, lat, lng, true);
		List<Map<String, Object>> rows = new ArrayList<>();
		if (p.has("General_deals") || p.has("Merchant_Address")) {
			String segment = p.or("General_deals", "All");
			for (Deal d : found)
				if (!segment.equalsIgnoreCase("Deals") && !segment.equalsIgnoreCase("accessibility")
						|| d.accessibility == segment.equalsIgnoreCase("accessibility"))
					rows.add(dealFields(d, lat, lng, 1));
		} else {
			boolean byBrand = "All".equals(p.get("Merchant_Name"));
			Map<Integer, List<Deal>> groups = new LinkedHashMap<>();
			for (Deal d : found)
				if (byBrand || d.location > 0)
					groups.computeIfAbsent(byBrand ? d.brand : d.location, k -> new ArrayList<>()).add(d);
			for (List<Deal> g : groups.values()) {
				Map<String, Object> row = dealFields(g.get(0), lat, lng, g.size());
				for (Deal d : g)
					if (d.accessibility)
						row.put("accessibility", true);
				rows.add(row);
			}
		}
		return list(page(rows, p, "PageSize", "PageNo", "record"));
	}

	/**
	 * Active deals matching General (Local within distance, Online, else both), Category, choice,
	 * searchkey and, for the merchant screens, Merchant_Name and Merchant_Address; nearest first.
	 */
	private List<Deal> filter(Params p, Double lat, Double lng, boolean merchant) {
		String general = p.or("General", "All");
		double miles = p.dbl("distance") != null ? p.dbl("distance") : 10;
		String category = merchant ? p.get("Category") : null;
		if ("All Categories".equalsIgnoreCase(category) || "All".equalsIgnoreCase(category))
			category = null;
		String brandName = merchant ? p.get("Merchant_Name") : null;
		if ("All".equalsIgnoreCase(brandName))
			brandName = null;
		String address = merchant ? p.get("Merchant_Address") : null;
		String choice = p.get("choice");
		String search = p.twice("searchkey");
		LocalDate today = LocalDate.now();
		List<Deal> out = new ArrayList<>();
		for (Deal d : data.deals) {
			Brand b = data.brand(d.brand);
			Location l = data.location(d.location);
			LocalDate start = Data.date(d.start), end = Data.date(d.end);
			if (!d.active || start != null && start.isAfter(today) || end != null && end.isBefore(today))
				continue;
			boolean online = d.location == 0 || d.redeemWays.contains("2");
			boolean local = l != null && (lat == null || lng == null || miles(lat, lng, l.lat, l.lng) <= miles);
			if (general.equalsIgnoreCase("Local") ? !local : general.equalsIgnoreCase("Online") ? !online : !(local || online))
				continue;
			if (category != null && !category.equalsIgnoreCase(d.category)
					|| brandName != null && !brandName.equalsIgnoreCase(b.name)
					|| address != null && (l == null || !address.equalsIgnoreCase(l.address))
					|| "feature".equalsIgnoreCase(choice) && !b.featured || "people".equalsIgnoreCase(choice) && !b.people
					|| "trending".equalsIgnoreCase(choice) && !b.trending)
				continue;
			if (search != null) {
				String text = (b.name + "|" + d.summary + "|" + d.description + "|" + d.category + "|" + (l != null ? l.city : ""))
						.toLowerCase(Locale.US);
				if (!text.contains(search.toLowerCase(Locale.US)))
					continue;
			}
			out.add(d);
		}
		out.sort(Comparator.comparingDouble(d -> distance(d, lat, lng)));
		return out;
	}

	/** The deal fields the app's lists read (Utils.mapDeal). */
	private Map<String, Object> dealFields(Deal d, Double lat, Double lng, int count) {
		Brand b = data.brand(d.brand);
		Location l = data.location(d.location);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", d.id);
		m.put("brand_name", b.name);
		m.put("brand_image", BASE + "img/" + b.image);
		m.put("summary", d.summary);
		m.put("slug", b.slug);
		m.put("lat", l != null ? l.lat : "");
		m.put("long", l != null ? l.lng : "");
		m.put("Distance", miles(distance(d, lat, lng)));
		m.put("Deal_Type", d.tier);
		m.put("signage", l != null && l.signage);
		m.put("accessibility", d.accessibility);
		m.put("Points", d.points);
		m.put("store_deal_count", count);
		m.put("address", l != null ? l.address : "");
		m.put("city_name", l != null ? l.city : "");
		m.put("state_name", l != null ? l.state : "");
		m.put("country_name", l != null ? l.country : "");
		return m;
	}

	private String dealDetail(Params p) {
		Deal d = data.deal(leadingInt(p.get("P4")));
		if (d == null)
			return list("");
		User u = userFrom(p, "P5");
		int user = u != null ? u.id : 0;
		Brand b = data.brand(d.brand);
		Location l = data.location(d.location);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Deal_ID", d.id);
		m.put("brand_name", b.name);
		m.put("brand_image", BASE + "img/" + b.image);
		m.put("summary", d.summary);
		m.put("deal_description", d.description);
		m.put("terms_cond", d.terms);
		m.put("address", l != null ? l.address : "");
		m.put("city_name", l != null ? l.city : "");
		m.put("state_name", l != null ? l.state : "");
		m.put("country_name", l != null ? l.country : "");
		m.put("zipcode", l != null ? l.zip : "");
		m.put("lat", l != null ? l.lat : "");
		m.put("long", l != null ? l.lng : "");
		m.put("Distance", miles(distance(d, p.dbl("lat"), p.dbl("long"))));
		m.put("contact_number", d.phone);
		m.put("start_date", d.start);
		m.put("end_date", d.end);
		m.put("website", d.website);
		m.put("online_url", d.onlineUrl);
		m.put("Redeem_Way", d.redeemWays);
		m.put("deal_offer", d.offer);
		m.put("deal_offer_type", d.offerType);
		m.put("max_redeem_week", d.maxWeek);
		m.put("max_redeem_month", d.maxMonth);
		m.put("max_redeem_year", d.maxYear);
		m.put("Deal_Status", d.tier);
		m.put("redeemInstruction", d.redeemInstruction);
		m.put("redeemInstructionOnline", d.redeemInstructionOnline);
		m.put("redeemInstructionPhone", d.redeemInstructionPhone);
		m.put("redeem_code", d.redeemCode);
		m.put("Phone_Number", d.redeemPhone);
		m.put("Category", d.category);
		m.put("Rated", data.rated(user, d.id) ? 1 : 0);
		m.put("Favorite", data.favorite(user, d.id) != null ? 1 : 0);
		m.put("qrcode", !d.qrcode.isEmpty());
		m.put("signage", l != null && l.signage);
		m.put("accessibility", d.accessibility);
		return list(rec("record", m));
	}

	/** The page beacon.WebViewFragment shows: the signage or the accessibility features of a deal's place. */
	private String featurePage(Params p) {
		Deal d = data.deal(leadingInt(p.get("Deal_ID")));
		Location l = d != null ? data.location(d.location) : null;
		if (l == null)
			return "<html><body><p>No place for this deal</p></body></html>";
		StringBuilder html = new StringBuilder("<html><body><h2>" + data.brand(d.brand).name + "</h2><p>" + l.address + ", "
				+ l.city + "</p>");
		if ("signage".equalsIgnoreCase(p.get("type"))) {
			html.append(l.signage ? "<p>This place has signage</p>" : "<p>No signage</p>");
		} else {
			int length = html.length();
			for (Deal a : data.deals)
				if (a.accessibility && a.location == l.id)
					html.append("<h3>" + a.summary + "</h3>" + a.description);
			if (html.length() == length)
				html.append("<p>No accessibility features</p>");
		}
		return html.append("</body></html>").toString();
	}

	// ---------------------------------------------------------------- member's records

	/**
	 * Redemptions (products 4069/4070) need a current membership, a Paid member for a Paid deal,
	 * the deal's dates, its weekly/monthly/yearly limit and its QR text; the same redemption
	 * repeated within a minute is answered without a second record. Ratings (4063/4064) and
	 * favourites (4065/4066) earn fixed points and no savings.
	 */
	private String transaction(Params p) {
		User u = userFrom(p, "Primary_ID");
		Deal d = data.deal(leadingInt(p.get("Provider_ID")));
		int product = leadingInt(p.get("Product_ID"));
		boolean redeem = product == 4069 || product == 4070;
		String refused = u == null ? "Member not found" : d == null ? "Deal not found"
				: product < 4063 || product > 4070 || product == 4067 || product == 4068 ? "Unknown product" : null;
		LocalDate today = LocalDate.now();
		long now = System.currentTimeMillis();
		if (refused == null && redeem) {
			LocalDate start = Data.date(d.start), end = Data.date(d.end);
			int week = 0, month = 0, year = 0;
			for (Data.Transaction t : data.transactions) {
				LocalDate on = Data.date(t.date);
				if (t.user != u.id || t.deal != d.id || !(t.product == 4069 || t.product == 4070) || on == null)
					continue;
				if (now - t.time < 60000 && t.product == product)
					return list(rec("record", "message", "Success", "Transaction_ID", t.id));
				week += on.isAfter(today.minusDays(7)) ? 1 : 0;
				month += on.isAfter(today.minusMonths(1)) ? 1 : 0;
				year += on.isAfter(today.minusYears(1)) ? 1 : 0;
			}
			if (!Data.current(u))
				refused = "Membership has expired";
			else if ("Paid".equalsIgnoreCase(d.tier) && !"Paid".equalsIgnoreCase(u.memberType))
				refused = "Upgrade required";
			else if (!d.active || start != null && start.isAfter(today) || end != null && end.isBefore(today))
				refused = "Deal is not available";
			else if (d.maxWeek > 0 && week >= d.maxWeek || d.maxMonth > 0 && month >= d.maxMonth
					|| d.maxYear > 0 && year >= d.maxYear)
				refused = "Redeem limit reached";
			else if (!d.qrcode.isEmpty() && !d.qrcode.equals(p.twice("qrcode")))
				refused = "QR code does not match";
		}
		if (refused != null)
			return list(rec("record", "message", refused));
		Data.Transaction t = new Data.Transaction();
		t.id = data.transactions.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		t.user = u.id;
		t.deal = d.id;
		t.product = product;
		t.description = p.or("Description", "");
		t.date = today.format(Data.DATE);
		t.time = now;
		t.qrcode = p.or("qrcode", "");
		t.amount = redeem ? Math.max(0, p.dbl("Amount") != null ? p.dbl("Amount") : 0) : 0;
		t.points = redeem ? d.points : product <= 4064 ? data.ratingPoints : data.favoritePoints;
		data.transactions.add(t);
		return list(rec("record", "message", "Success", "Transaction_ID", t.id));
	}

	private String favorites(Params p) {
		String action = p.or("Action", "");
		User u = userFrom(p, "P4");
		int user = u != null ? u.id : 0;
		if (action.equalsIgnoreCase("List")) {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = data.favorites.size() - 1; i >= 0; i--)
				if (data.favorites.get(i).user == user && data.deal(data.favorites.get(i).deal) != null)
					rows.add(dealFields(data.deal(data.favorites.get(i).deal), p.dbl("lat"), p.dbl("long"), 1));
			// One <records> element per favourite: the app reads the records elements themselves.
			return "<recordset>" + page(rows, p, "PageSize", "PageNo", "records") + "</recordset>";
		}
		Deal d = data.deal(leadingInt(p.get("P5")));
		if (u == null || d == null)
			return list(rec("record", "action", "failed", "error_record", ""));
		Data.Favorite f = data.favorite(user, d.id);
		if (action.equalsIgnoreCase("Add")) {
			if (f != null)
				return list(rec("record", "action", "exists", "error_record", "Already a favorite"));
			f = new Data.Favorite();
			f.user = user;
			f.deal = d.id;
			f.choice = p.or("choice", "");
			data.favorites.add(f);
			return list(rec("record", "action", "complete"));
		}
		if (action.equalsIgnoreCase("Delete") && f != null) {
			data.favorites.remove(f);
			return list(rec("record", "action", "complete"));
		}
		return list(rec("record", "action", "failed", "error_record", ""));
	}

	private String rating(Params p) {
		User u = userFrom(p, "P4");
		Deal d = data.deal(leadingInt(p.get("DealID")));
		if (u == null || d == null)
			return list(rec("record", "message", "Deal or member not found"));
		if (data.rated(u.id, d.id))
			return list(rec("record", "message", "Already rated"));
		Data.Rating r = new Data.Rating();
		r.user = u.id;
		r.deal = d.id;
		r.stars = Math.max(0, Math.min(5, leadingInt(p.get("P5"))));
		r.comments = p.or("Comments", "");
		data.ratings.add(r);
		return list(rec("record", "message", "Rating added"));
	}

	private String customerList(Params p) {
		User u = userFrom(p, "P4");
		int user = u != null ? u.id : 0;
		List<Map<String, Object>> rows = new ArrayList<>();
		List<Data.Transaction> mine = new ArrayList<>();
		for (Data.Transaction t : data.transactions)
			if (t.user == user && data.deal(t.deal) != null)
				mine.add(t);
		mine.sort(Comparator.comparingInt((Data.Transaction t) -> t.id).reversed());
		for (Data.Transaction t : mine) {
			Map<String, Object> m = dealFields(data.deal(t.deal), null, null, 1);
			m.put("Description", t.description);
			m.put("End_Amount", String.format(Locale.US, "%.2f", t.amount));
			m.put("Points", t.points);
			m.put("Transaction_Date", t.date);
			rows.add(m);
		}
		Map<String, String> totals = data.totals(user);
		return "<recordset>" + rec("saved", "points", totals.get("points"), "amount_saved", totals.get("amount_saved"))
				+ "<records>" + page(rows, p, "PageSize", "PageNo", "record") + "</records></recordset>";
	}

	private String insuranceCard(Params p) {
		User u = userFrom(p, "Primary_ID");
		if (u == null || u.card == null)
			return list("");
		return list(rec("record", "Insurance_BIN", u.card.bin, "Insurance_PCN", u.card.pcn, "Insurance_Group", u.card.group,
				"Card_Number", u.card.number));
	}

	private String messages(Params p) {
		User u = userFrom(p, "P4");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = data.messages.size() - 1; i >= 0; i--) {
			Data.Message m = data.messages.get(i);
			if (u != null && m.user == u.id)
				rows.add(map("Message_ID", m.id, "Subject", m.subject, "Message", m.body, "Date_Read", m.read ? 1 : 0));
		}
		return list(page(rows, p, "PageSize", "PageNo", "record"));
	}

	private String messageRead(Params p) {
		User u = userFrom(p, "P5");
		int id = leadingInt(p.get("P4"));
		for (Data.Message m : data.messages)
			if (u != null && m.id == id && m.user == u.id) {
				m.read = true;
				return list(rec("record", "message", "Success"));
			}
		return list(rec("record", "message", "Message not found"));
	}

	private String messageSummary(Params p) {
		User u = userFrom(p, "P4");
		int unread = 0;
		for (Data.Message m : data.messages)
			unread += u != null && m.user == u.id && !m.read ? 1 : 0;
		return list(rec("record", "Unread_Messages", unread));
	}

	// ---------------------------------------------------------------- beacons, slider, images

	/**
	 * Mode M (Deal_ID, a merchant tapped): the campaign of the deal's brand. Mode L (a beacon or
	 * location ping): the nearest campaign matching the beacon's ids (and radius), at most once per
	 * member or device within the cooldown; nothing to say is an empty list.
	 */
	private String beaconMessage(Params p) {
		if (p.get("Beacon_Id") == null && p.get("Deal_ID") != null) {
			Deal d = data.deal(leadingInt(p.get("Deal_ID")));
			if (d == null)
				return list("");
			Campaign found = null;
			for (Campaign c : data.campaigns)
				if (c.brand == d.brand && (found == null || found.location != d.location))
					found = c;
			if (found != null)
				return list(campaignRecord(found));
			Brand b = data.brand(d.brand);
			return list(rec("record", "message", b.welcome, "action", "Show Message", "Brand_Name", b.name, "deal_id", d.id,
					"popup_header", b.name, "popup_message", d.summary, "timer", "10", "HotDeal_ID", d.id, "No_Of_Deals", b.name));
		}
		Double lat = p.dbl("lat"), lng = p.dbl("long");
		Campaign best = null;
		double bestMiles = Double.MAX_VALUE;
		for (Campaign c : data.campaigns) {
			if (!c.uuid.replace("-", "").equalsIgnoreCase(p.or("Beacon_Id", "").replace("-", ""))
					|| leadingInt(c.major) != leadingInt(p.get("Beacon_major")) || leadingInt(c.minor) != leadingInt(p.get("Beacon_minor")))
				continue;
			Location l = data.location(c.location);
			double m = c.radiusMiles <= 0 ? 0 : l == null || lat == null || lng == null ? Double.MAX_VALUE : miles(lat, lng, l.lat, l.lng);
			if (m <= (c.radiusMiles <= 0 ? 0 : c.radiusMiles) && m < bestMiles) {
				best = c;
				bestMiles = m;
			}
		}
		if (best == null)
			return list("");
		User u = userFrom(p, "primary_id");
		String who = u != null ? "user:" + u.id : "device:" + p.or("mac_address", "");
		long now = System.currentTimeMillis();
		for (Data.BeaconHit h : data.beaconHits)
			if (h.who.equals(who) && h.campaign == best.id && now - h.time < data.beaconCooldownSeconds * 1000L)
				return list("");
		Data.BeaconHit hit = new Data.BeaconHit();
		hit.who = who;
		hit.campaign = best.id;
		hit.time = now;
		data.beaconHits.add(hit);
		return list(campaignRecord(best));
	}

	private String campaignRecord(Campaign c) {
		Brand b = data.brand(c.brand);
		return rec("record", "message", c.message, "action", c.action, "Brand_Name", b != null ? b.name : "", "deal_id",
				c.hotDeal > 0 ? "" + c.hotDeal : "", "popup_header", c.header, "popup_message", c.popup, "timer", c.timer,
				"HotDeal_ID", c.hotDeal > 0 ? "" + c.hotDeal : "", "No_Of_Deals", c.searchKey);
	}

	private String slider() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < 5; i++) {
			Data.Slide s = i < data.slider.size() ? data.slider.get(i) : data.slider.get(0);
			m.put("Slider_" + (i + 1), BASE + "img/" + s.image);
			m.put("Slider_" + (i + 1) + "_Alt", s.alt);
			m.put("Slider_" + (i + 1) + "_Link", s.link);
		}
		return list(rec("record", m));
	}

	/** A solid rectangle: w x h for specific_label.asp, else sized by the file name's prefix. */
	private static byte[] image(String name, Params p) throws IOException {
		String key = name.equals("specific_label.asp") ? p.or("type", "label") : name;
		int w = name.startsWith("slide") ? 640 : name.startsWith("logo") ? 240 : 160;
		int h = name.startsWith("slide") ? 240 : name.startsWith("logo") ? 80 : 160;
		if (name.equals("specific_label.asp")) {
			w = leadingInt(p.get("w")) > 0 ? Math.min(leadingInt(p.get("w")), 2000) : 300;
			h = leadingInt(p.get("h")) > 0 ? Math.min(leadingInt(p.get("h")), 2000) : 120;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- legacy .xml (location pickers)

	private String countries() {
		StringBuilder sb = new StringBuilder();
		for (Data.Country c : data.countries)
			sb.append(rec("Country", "country_id", c.id, "country_name", c.name));
		return list(sb.toString());
	}

	private String states(Params p) {
		StringBuilder sb = new StringBuilder();
		for (Data.Country c : data.countries)
			if (c.id == leadingInt(p.get("country_id")))
				for (Data.State s : c.states)
					sb.append(rec("state", "state_id", s.id, "state_name", s.name, "citycount", s.cities.size()));
		return list(sb.toString());
	}

	private String cities(Params p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Data.Country c : data.countries)
			for (Data.State s : c.states)
				if (c.id == leadingInt(p.get("country_id")) && s.id == leadingInt(p.get("state_id")))
					for (Data.City city : s.cities)
						rows.add(map("city_id", city.id, "city_name", city.name, "latitude", city.lat, "longitude", city.lng));
		return list(page(rows, p, "records-per-page", "page-number", "city"));
	}

	/** Other located deals of the brand (brandname or slug) within distance of lat/lon. */
	private String moreLocations(Params p) {
		Double lat = p.dbl("lat"), lng = p.dbl("lon");
		Double miles = p.dbl("distance");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Deal d : data.deals) {
			Brand b = data.brand(d.brand);
			Location l = data.location(d.location);
			if (l == null || !d.active || !(b.name.equalsIgnoreCase(p.get("brandname")) || b.slug.equalsIgnoreCase(p.get("slug")))
					|| miles != null && miles > 0 && lat != null && lng != null && miles(lat, lng, l.lat, l.lng) > miles)
				continue;
			rows.add(map("id", d.id, "brandname", b.name, "deal_offer_type", d.offerType, "deal_offer", d.offer, "brand_image",
					BASE + "img/" + b.image, "summary", d.summary, "slug", b.slug, "lat_value", l.lat, "lng_value", l.lng));
		}
		rows.sort(Comparator.comparingDouble(r -> lat == null || lng == null ? 0
				: miles(lat, lng, (Double) r.get("lat_value"), (Double) r.get("lng_value"))));
		return list(page(rows, p, "records-per-page", "page-number", "deal"));
	}

	// ---------------------------------------------------------------- helpers

	private double distance(Deal d, Double lat, Double lng) {
		Location l = data.location(d.location);
		return l == null ? Double.MAX_VALUE / 2 : lat == null || lng == null ? 0 : miles(lat, lng, l.lat, l.lng);
	}

	private static String miles(double m) {
		return String.format(Locale.US, "%.2f", m >= Double.MAX_VALUE / 4 ? 0 : m);
	}

	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static int leadingInt(String s) {
		int i = 0;
		while (s != null && i < s.length() && (Character.isDigit(s.charAt(i)) || i == 0 && s.charAt(i) == '-'))
			i++;
		try {
			return Integer.parseInt(s.substring(0, i));
		} catch (Exception e) {
			return 0;
		}
	}

	/** One page of rows, each as an element named tag; the page size defaults to 20. */
	private static String page(List<Map<String, Object>> rows, Params p, String sizeName, String pageName, String tag) {
		int size = leadingInt(p.get(sizeName)) > 0 ? leadingInt(p.get(sizeName)) : 20;
		int from = (Math.max(leadingInt(p.get(pageName)), 1) - 1) * size;
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < rows.size() && i < from + size; i++)
			sb.append(rec(tag, rows.get(i)));
		return sb.toString();
	}

	private static String list(String records) {
		return records.isEmpty() ? "<recordset><records></records></recordset>" : "<recordset><records>" + records + "</records></recordset>";
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String rec(String tag, Object... kv) {
		return rec(tag, map(kv));
	}

	/** Every field as <k>v</k> with escaped text, never self-closing, no whitespace inside. */
	private static String rec(String tag, Map<String, ?> fields) {
		StringBuilder sb = new StringBuilder("<").append(tag).append('>');
		for (Map.Entry<String, ?> e : fields.entrySet()) {
			String v = String.valueOf(e.getValue() == null ? "" : e.getValue()).trim();
			v = v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append('<').append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append('>');
		}
		return sb.append("</").append(tag).append('>').toString();
	}

	/**
	 * Query and form parameters, names without case; a value is the first occurrence that is not
	 * blank or "null", trimmed.
	 */
	static class Params {
		private final Map<String, List<String>> values = new LinkedHashMap<>();

		Params(String query, String form) {
			for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
				if (part.isEmpty())
					continue;
				int eq = part.indexOf('=');
				String k = decode(eq < 0 ? part : part.substring(0, eq)).toLowerCase(Locale.US);
				values.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : decode(part.substring(eq + 1)));
			}
		}

		boolean has(String name) {
			return values.containsKey(name.toLowerCase(Locale.US));
		}

		String get(String name) {
			for (String v : values.getOrDefault(name.toLowerCase(Locale.US), List.of()))
				if (!v.trim().isEmpty() && !v.trim().equalsIgnoreCase("null"))
					return v.trim();
			return null;
		}

		String or(String name, String fallback) {
			String v = get(name);
			return v != null ? v : fallback;
		}

		/** For the values the app encodes twice (searchkey, qrcode, Amount). */
		String twice(String name) {
			String v = get(name);
			return v != null && v.matches(".*(\\+|%[0-9A-Fa-f]{2}).*") ? decode(v).trim() : v;
		}

		Double dbl(String name) {
			try {
				return Double.valueOf(twice(name));
			} catch (Exception e) {
				return null;
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}
	}
}
