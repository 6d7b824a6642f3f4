package com.mineza.fui.usercenter.content.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the TV system's user center (a sign-in service of the device, not here): its
 * provider answers query/baseInfo with the signed-in user's row, and with no row while nobody is
 * signed in. signIn and signOut stand for the user doing that in the user center.
 */
public class UserCenterContentProvider extends ContentProvider {
	private static String[] user;

	public static void signIn(String uid, String userName, String userToken, String nickName, String avatar) {
		user = new String[] { uid, userName, userToken, nickName, avatar };
	}

	public static void signOut() {
		user = null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!"/query/baseInfo".equals(uri.getPath())) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { "uid", "user_name", "user_token", "nick_name", "avatar" });
		if (user != null) {
			cursor.addRow(user);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
