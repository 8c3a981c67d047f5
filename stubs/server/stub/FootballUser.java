/*
 * Part of the stand-in server (see StubServer): one account of the football backend, as
 * FootballBackend keeps it in memory. Seeded from football-seed.json (Gson fills the fields by
 * name); tests read and change the fields directly.
 */
package stub;

import java.util.ArrayList;
import java.util.List;

public class FootballUser {

    public String mobile;
    public String password;
    /** The session token; null when not logged in. A new one is made at each login. */
    public String token;

    /** Bound identity (uc/bind.do); realName null = not bound. codeType 1 ID card, 2 other. */
    public String realName;
    public int codeType;
    public String code;

    /** Membership: vipId null = none. isOldVip 1 old, 2 new. */
    public Long vipId;
    public int isOldVip;
    public int score;
    /** The membership card number (sent as vipPhone, as the app shows it as 会员卡号). */
    public String cardNo;
    public String seatArea;
    public String seatRow;
    public String seatNum;
    /** Days from the seeding time to the expiry of the membership. */
    public int expireDays;
    /** Expiry in ms, computed at seeding. */
    public long expireTime;
    public int toPayOrders;

    public List<Address> addresses = new ArrayList<>();
    public List<Buyer> buyers = new ArrayList<>();
    public int maxSlaveCount;

    public boolean isBound() {
        return realName != null;
    }

    public static class Address {
        public long id;
        public String name, province, city, address, code, phone, title;
    }

    /** A ticket purchaser: vipPhone holds the card number, vipCode the identity code. */
    public static class Buyer {
        public long vipId;
        public String vipName, vipPhone, vipCode;
        public int state;
    }
}
