/*
 * Maps ScanData objects to rows of the SCAN_DATA table for greenDAO. Properties lists the 32
 * columns with 0-based ordinals. bindValues writes an entity into a statement with 1-based
 * parameters, and readEntity fills an entity from a cursor starting at a given offset. Strings and
 * doubles are stored as TEXT and REAL, Dates as INTEGER milliseconds, and the two int fields as
 * NOT NULL INTEGER. The column orders in Properties, createTable and the bind and read methods
 * must stay aligned, or values land in the wrong fields.
 */
package com.lorreren.client.ibossfree.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lorreren.client.ibossfree.entity.pos.ScanCode.ScanData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * 扫码得到的卡券数据表 SCAN_DATA 的 DAO
 */
public class ScanDataDao extends AbstractDao<ScanData, Long> {

	public static final String TABLENAME = "SCAN_DATA";

	/**
	 * 列的顺序与 ScanData 全参构造函数的参数顺序一致
	 */
	public static class Properties {
		/**
		 * Only Id is marked as the primary key; its column is named _id, the name Android cursor
		 * adapters expect.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property IcouponId = new Property(1, String.class, "icouponId", false, "ICOUPON_ID");
		public final static Property CardId = new Property(2, String.class, "cardId", false, "CARD_ID");
		public final static Property CardTypeId = new Property(3, String.class, "cardTypeId", false, "CARD_TYPE_ID");
		public final static Property Name = new Property(4, String.class, "name", false, "NAME");
		public final static Property MerchantId = new Property(5, String.class, "merchantId", false, "MERCHANT_ID");
		public final static Property MerchantName = new Property(6, String.class, "merchantName", false, "MERCHANT_NAME");
		public final static Property Sort = new Property(7, String.class, "sort", false, "SORT");
		public final static Property Status = new Property(8, String.class, "status", false, "STATUS");
		public final static Property InitMoney = new Property(9, Double.class, "initMoney", false, "INIT_MONEY");
		public final static Property SaleMoney = new Property(10, Double.class, "saleMoney", false, "SALE_MONEY");
		public final static Property MinConsumeMoney = new Property(11, Double.class, "minConsumeMoney", false, "MIN_CONSUME_MONEY");
		/**
		 * A primitive int type, so the value can never be null; createTable matches this with NOT
		 * NULL.
		 */
		public final static Property ConsumeDiscount = new Property(12, int.class, "consumeDiscount", false, "CONSUME_DISCOUNT");
		/**
		 * Date properties are stored as epoch milliseconds through the Date bind helper and
		 * getDate.
		 */
		public final static Property ValidityStartDay = new Property(13, Date.class, "validityStartDay", false, "VALIDITY_START_DAY");
		public final static Property ValidityEndDay = new Property(14, Date.class, "validityEndDay", false, "VALIDITY_END_DAY");
		public final static Property Remark = new Property(15, String.class, "remark", false, "REMARK");
		public final static Property IsRealName = new Property(16, String.class, "isRealName", false, "IS_REAL_NAME");
		public final static Property ScoreRule = new Property(17, int.class, "scoreRule", false, "SCORE_RULE");
		public final static Property Balance = new Property(18, Double.class, "balance", false, "BALANCE");
		public final static Property IdentityName = new Property(19, String.class, "identityName", false, "IDENTITY_NAME");
		public final static Property IdentityCard = new Property(20, String.class, "identityCard", false, "IDENTITY_CARD");
		public final static Property SendTime = new Property(21, Date.class, "sendTime", false, "SEND_TIME");
		public final static Property LogoutTime = new Property(22, Date.class, "logoutTime", false, "LOGOUT_TIME");
		public final static Property Phone = new Property(23, String.class, "phone", false, "PHONE");
		public final static Property ValidityStr = new Property(24, String.class, "validityStr", false, "VALIDITY_STR");
		public final static Property ValidityStartDayStr = new Property(25, String.class, "validityStartDayStr", false, "VALIDITY_START_DAY_STR");
		public final static Property ValidityEndDayStr = new Property(26, String.class, "validityEndDayStr", false, "VALIDITY_END_DAY_STR");
		public final static Property SendTimeStr = new Property(27, String.class, "sendTimeStr", false, "SEND_TIME_STR");
		public final static Property LogoutTimeStr = new Property(28, String.class, "logoutTimeStr", false, "LOGOUT_TIME_STR");
		public final static Property MemberId = new Property(29, String.class, "memberId", false, "MEMBER_ID");
		public final static Property QrcodesUrl = new Property(30, String.class, "qrcodesUrl", false, "QRCODES_URL");
		public final static Property Url = new Property(31, String.class, "url", false, "URL");
	}

	public ScanDataDao(DaoConfig config) {
		super(config);
	}

	public ScanDataDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** 建表 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
		// on an existing table. OpenHelper passes false because it runs only on a new or
		// just-dropped table.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id is INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so a row inserted
		// without an id gets the next key.
		db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," +
				"\"ICOUPON_ID\" TEXT," +
				"\"CARD_ID\" TEXT," +
				"\"CARD_TYPE_ID\" TEXT," +
				"\"NAME\" TEXT," +
				"\"MERCHANT_ID\" TEXT," +
				"\"MERCHANT_NAME\" TEXT," +
				"\"SORT\" TEXT," +
				"\"STATUS\" TEXT," +
				"\"INIT_MONEY\" REAL," +
				"\"SALE_MONEY\" REAL," +
				"\"MIN_CONSUME_MONEY\" REAL," +
				"\"CONSUME_DISCOUNT\" INTEGER NOT NULL ," +
				"\"VALIDITY_START_DAY\" INTEGER," +
				"\"VALIDITY_END_DAY\" INTEGER," +
				"\"REMARK\" TEXT," +
				"\"IS_REAL_NAME\" TEXT," +
				"\"SCORE_RULE\" INTEGER NOT NULL ," +
				"\"BALANCE\" REAL," +
				"\"IDENTITY_NAME\" TEXT," +
				"\"IDENTITY_CARD\" TEXT," +
				"\"SEND_TIME\" INTEGER," +
				"\"LOGOUT_TIME\" INTEGER," +
				"\"PHONE\" TEXT," +
				"\"VALIDITY_STR\" TEXT," +
				"\"VALIDITY_START_DAY_STR\" TEXT," +
				"\"VALIDITY_END_DAY_STR\" TEXT," +
				"\"SEND_TIME_STR\" TEXT," +
				"\"LOGOUT_TIME_STR\" TEXT," +
				"\"MEMBER_ID\" TEXT," +
				"\"QRCODES_URL\" TEXT," +
				"\"URL\" TEXT);");
	}

	/** 删表 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table throws; OpenHelper passes true.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ScanData entity) {
		// Clearing first makes every parameter NULL. Fields skipped by the null-checking bind
		// helpers then store NULL rather than a value left from the previous entity in the reused
		// statement.
		stmt.clearBindings();
		// A null id leaves parameter 1 NULL, so SQLite assigns the key on insert.
		if (entity.id != null) {
			stmt.bindLong(1, entity.id);
		}
		// The parameter index is the property ordinal plus one: ICOUPON_ID has ordinal 1 and binds
		// at 2, up to URL, which has ordinal 31 and binds at 32.
		bind(stmt, 2, entity.icouponId);
		bind(stmt, 3, entity.cardId);
		bind(stmt, 4, entity.cardTypeId);
		bind(stmt, 5, entity.name);
		bind(stmt, 6, entity.merchantId);
		bind(stmt, 7, entity.merchantName);
		bind(stmt, 8, entity.sort);
		bind(stmt, 9, entity.status);
		bind(stmt, 10, entity.initMoney);
		bind(stmt, 11, entity.saleMoney);
		bind(stmt, 12, entity.minConsumeMoney);
		// consumeDiscount and scoreRule are primitives, so they are always bound; an unset value
		// stores 0.
		stmt.bindLong(13, entity.consumeDiscount);
		// Dates are bound as getTime(); for example, the epoch start stores 0.
		bind(stmt, 14, entity.validityStartDay);
		bind(stmt, 15, entity.validityEndDay);
		bind(stmt, 16, entity.remark);
		bind(stmt, 17, entity.isRealName);
		stmt.bindLong(18, entity.scoreRule);
		bind(stmt, 19, entity.balance);
		bind(stmt, 20, entity.identityName);
		bind(stmt, 21, entity.identityCard);
		bind(stmt, 22, entity.sendTime);
		bind(stmt, 23, entity.logoutTime);
		bind(stmt, 24, entity.phone);
		bind(stmt, 25, entity.validityStr);
		bind(stmt, 26, entity.validityStartDayStr);
		bind(stmt, 27, entity.validityEndDayStr);
		bind(stmt, 28, entity.sendTimeStr);
		bind(stmt, 29, entity.logoutTimeStr);
		bind(stmt, 30, entity.memberId);
		bind(stmt, 31, entity.qrcodesUrl);
		bind(stmt, 32, entity.url);
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// The key is the row's first column, read at offset itself; a NULL cell gives a null key.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected ScanData readEntity(Cursor cursor, int offset) {
		// Creates an empty entity and fills it through the three-argument overload, so both paths
		// share one column mapping.
		ScanData entity = new ScanData();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, ScanData entity, int offset) {
		// Each field reads offset plus its ordinal; for example, phone is read at offset + 23. The
		// offset lets an entity be read from a row where its columns do not start at index 0.
		entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
		entity.icouponId = getString(cursor, offset + 1);
		entity.cardId = getString(cursor, offset + 2);
		entity.cardTypeId = getString(cursor, offset + 3);
		entity.name = getString(cursor, offset + 4);
		entity.merchantId = getString(cursor, offset + 5);
		entity.merchantName = getString(cursor, offset + 6);
		entity.sort = getString(cursor, offset + 7);
		entity.status = getString(cursor, offset + 8);
		entity.initMoney = getDouble(cursor, offset + 9);
		entity.saleMoney = getDouble(cursor, offset + 10);
		entity.minConsumeMoney = getDouble(cursor, offset + 11);
		// The column is NOT NULL, so the primitive field is read without a null check.
		entity.consumeDiscount = cursor.getInt(offset + 12);
		entity.validityStartDay = getDate(cursor, offset + 13);
		entity.validityEndDay = getDate(cursor, offset + 14);
		entity.remark = getString(cursor, offset + 15);
		entity.isRealName = getString(cursor, offset + 16);
		entity.scoreRule = cursor.getInt(offset + 17);
		entity.balance = getDouble(cursor, offset + 18);
		entity.identityName = getString(cursor, offset + 19);
		entity.identityCard = getString(cursor, offset + 20);
		entity.sendTime = getDate(cursor, offset + 21);
		entity.logoutTime = getDate(cursor, offset + 22);
		entity.phone = getString(cursor, offset + 23);
		entity.validityStr = getString(cursor, offset + 24);
		entity.validityStartDayStr = getString(cursor, offset + 25);
		entity.validityEndDayStr = getString(cursor, offset + 26);
		entity.sendTimeStr = getString(cursor, offset + 27);
		entity.logoutTimeStr = getString(cursor, offset + 28);
		entity.memberId = getString(cursor, offset + 29);
		entity.qrcodesUrl = getString(cursor, offset + 30);
		entity.url = getString(cursor, offset + 31);
	}

	@Override
	protected Long updateKeyAfterInsert(ScanData entity, long rowId) {
		// Writes the generated rowid back, so the entity can later be updated or deleted by its
		// key.
		entity.id = rowId;
		return rowId;
	}

	@Override
	protected Long getKey(ScanData entity) {
		// A null entity yields a null key instead of throwing.
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true allows an existing entity to be refreshed in place through the
		// three-argument readEntity.
		return true;
	}

	/**
	 * Null values are skipped, which leaves the parameter NULL after clearBindings.
	 */
	private static void bind(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	private static void bind(SQLiteStatement stmt, int index, Double value) {
		if (value != null) {
			stmt.bindDouble(index, value);
		}
	}

	private static void bind(SQLiteStatement stmt, int index, Date value) {
		if (value != null) {
			// getTime() gives milliseconds since the epoch; getDate reverses it with new
			// Date(long).
			stmt.bindLong(index, value.getTime());
		}
	}

	private static String getString(Cursor cursor, int index) {
		// Checking isNull first keeps SQL NULL as Java null.
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	private static Double getDouble(Cursor cursor, int index) {
		// Without the check a NULL REAL would read as 0.0 and look the same as a zero amount.
		return cursor.isNull(index) ? null : cursor.getDouble(index);
	}

	private static Date getDate(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
	}
}
