package appserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * The data model of the replacement XML backend (AppServer): what data.json seeds and what the
 * app writes while it runs (favourites, ratings, transactions, read marks, profiles, tokens).
 * Kept in memory only. Test code may change a record through AppServer.data(), e.g. store a paid,
 * current member; nothing else does.
 */
public class Data {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	public List<Group> groups = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Brand> brands = new ArrayList<>();
	public List<Location> locations = new ArrayList<>();
	public List<Deal> deals = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	public List<Transaction> transactions = new ArrayList<>();
	public List<Favorite> favorites = new ArrayList<>();
	public List<Rating> ratings = new ArrayList<>();
	public List<Slide> slider = new ArrayList<>();
	public List<Campaign> campaigns = new ArrayList<>();
	public List<Country> countries = new ArrayList<>();
	/** Points credited for a rating (products 4063/4064) and a favourite (4065/4066). */
	public int ratingPoints = 5;
	public int favoritePoints = 2;
	/** A campaign is not sent to the same member or device again within this time. */
	public int beaconCooldownSeconds = 300;
	/** Written by the app's calls only. */
	public List<BeaconHit> beaconHits = new ArrayList<>();
	public List<String> outbox = new ArrayList<>();
	public List<Map<String, String>> merchantSubmissions = new ArrayList<>();

	public static class Group {
		public String code, systemGroup, subGroup;
	}

	public static class User {
		public int id;
		public String username, password, email, prefix = "", first = "", last = "", address1 = "", address2 = "", city = "",
				state = "", zip = "", country = "", phone = "";
		/** "Paid" or "Free", and the membership's end, MM/dd/yyyy. */
		public String memberType = "Free", expDate = "";
		public String systemGroup = "1", subGroup = "1";
		public boolean localNotification;
		public String token = "";
		public Card card;
	}

	public static class Card {
		public String bin = "", pcn = "", group = "", number = "";
	}

	public static class Brand {
		public int id;
		public String name, image, slug, welcome = "";
		public boolean featured, people, trending;
	}

	public static class Location {
		public int id, brand;
		public String address, city, state, country, zip = "";
		public double lat, lng;
		public boolean signage;
	}

	public static class Deal {
		public int id, brand;
		/** 0 = online only. */
		public int location;
		public String category, summary, description = "", terms = "", offer = "0", offerType = "$";
		/** "Paid" or "Free". */
		public String tier = "Free";
		public int points;
		/** Comma list: 1 in store, 2 online, 3 by phone. */
		public String redeemWays = "1";
		public String onlineUrl = "", website = "", phone = "", redeemCode = "", redeemInstruction = "",
				redeemInstructionOnline = "", redeemInstructionPhone = "", redeemPhone = "";
		public int maxWeek, maxMonth, maxYear;
		public String start = "01/01/2026", end = "12/31/2027";
		/** The text the deal's QR code holds; empty = no QR scan. */
		public String qrcode = "";
		/** An accessibility-feature entry rather than an ordinary deal. */
		public boolean accessibility;
		public boolean active = true;
	}

	public static class Message {
		public int id, user;
		public String subject, body, date;
		public boolean read;
	}

	public static class Transaction {
		public int id, user, deal, product, points;
		public String description, date, qrcode = "";
		public double amount;
		public long time;
	}

	public static class Favorite {
		public int user, deal;
		public String choice = "";
	}

	public static class Rating {
		public int user, deal, stars;
		public String comments = "";
	}

	public static class Slide {
		public String image, alt, link;
	}

	/**
	 * A beacon campaign: matched by the beacon's uuid, major and minor; with radiusMiles > 0 the
	 * device must also be that near the campaign's location (the app's fixed "location beacon").
	 */
	public static class Campaign {
		public int id, brand, location, hotDeal;
		public String uuid, major, minor;
		public double radiusMiles;
		public String action, message = "", header = "", popup = "", timer = "10", searchKey = "";
	}

	public static class BeaconHit {
		public String who;
		public int campaign;
		public long time;
	}

	public static class Country {
		public int id;
		public String name;
		public List<State> states = new ArrayList<>();
	}

	public static class State {
		public int id;
		public String name;
		public List<City> cities = new ArrayList<>();
	}

	public static class City {
		public int id;
		public String name;
		public double lat, lng;
	}

	public static Data load(Path file) throws IOException {
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Data.class);
		}
	}

	public User user(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	/** By user name or e-mail, without case. */
	public User userByLogin(String login) {
		for (User u : users)
			if (login != null && (login.equalsIgnoreCase(u.username) || login.equalsIgnoreCase(u.email)))
				return u;
		return null;
	}

	public Deal deal(int id) {
		for (Deal d : deals)
			if (d.id == id)
				return d;
		return null;
	}

	public Brand brand(int id) {
		for (Brand b : brands)
			if (b.id == id)
				return b;
		return null;
	}

	public Location location(int id) {
		for (Location l : locations)
			if (l.id == id)
				return l;
		return null;
	}

	public Favorite favorite(int user, int deal) {
		for (Favorite f : favorites)
			if (f.user == user && f.deal == deal)
				return f;
		return null;
	}

	public boolean rated(int user, int deal) {
		for (Rating r : ratings)
			if (r.user == user && r.deal == deal)
				return true;
		return false;
	}

	public static LocalDate date(String text) {
		try {
			return LocalDate.parse(text.trim(), DATE);
		} catch (Exception e) {
			return null;
		}
	}

	/** The membership ends after today. */
	public static boolean current(User u) {
		LocalDate end = date(u.expDate);
		return end != null && end.isAfter(LocalDate.now());
	}

	/** Total points and savings of a member, from the transactions. */
	public Map<String, String> totals(int user) {
		int points = 0;
		double saved = 0;
		for (Transaction t : transactions)
			if (t.user == user) {
				points += t.points;
				saved += t.amount;
			}
		Map<String, String> m = new LinkedHashMap<>();
		m.put("points", "" + points);
		m.put("amount_saved", String.format(java.util.Locale.US, "%.2f", saved));
		return m;
	}
}
