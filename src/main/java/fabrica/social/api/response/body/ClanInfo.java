/*
 * Holds one clan as plain fields, each with an unchecked getter and setter, so any value,
 * including a null key, tag or description, is stored as given. Identity rests on the id alone:
 * hashCode returns it and equals compares it, while every other field is ignored by both.
 */
package fabrica.social.api.response.body;

/**
 * One clan as returned by the social API. Colours are packed with red in the low byte (see
 * ClanSymbol). Two instances are equal when their ids are, so a clan reloaded from the API still
 * finds its entries in maps keyed by ClanInfo.
 */
public class ClanInfo {
	/**
	 * This is the only field equals and hashCode read, so changing it while the object is a key in
	 * a HashMap or sits in a HashSet leaves it under its old hash, where lookups no longer find
	 * it.
	 */
	private int id;
	private String clanKey;
	private String tag;
	private String description;
	private byte foregroundSymbol;
	private byte backgroundSymbol;
	private int foregroundColor;
	private int backgroundColor;
	private long points;
	private int clanMemberCount;
	private int rank;
	private boolean inviteOnly;
	private boolean active;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClanKey() {
		return clanKey;
	}

	public void setClanKey(String clanKey) {
		this.clanKey = clanKey;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte getForegroundSymbol() {
		return foregroundSymbol;
	}

	public void setForegroundSymbol(byte foregroundSymbol) {
		this.foregroundSymbol = foregroundSymbol;
	}

	public byte getBackgroundSymbol() {
		return backgroundSymbol;
	}

	public void setBackgroundSymbol(byte backgroundSymbol) {
		this.backgroundSymbol = backgroundSymbol;
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public long getPoints() {
		return points;
	}

	public void setPoints(long points) {
		this.points = points;
	}

	public int getClanMemberCount() {
		return clanMemberCount;
	}

	public void setClanMemberCount(int clanMemberCount) {
		this.clanMemberCount = clanMemberCount;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public boolean isInviteOnly() {
		return inviteOnly;
	}

	public void setInviteOnly(boolean inviteOnly) {
		this.inviteOnly = inviteOnly;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public int hashCode() {
		// The id is the hash itself, so two clans with id 7 share a bucket whatever their tags or
		// points.
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, so equals(null) is false, and a subclass instance with the
		// same id counts as equal.
		return obj instanceof ClanInfo && ((ClanInfo) obj).id == id;
	}
}
