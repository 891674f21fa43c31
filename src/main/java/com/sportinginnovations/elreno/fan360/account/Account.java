/*
 * Holds the signed-in fan's id, names and email, and lets the account travel between Android
 * components as a Parcelable. writeToParcel writes the four strings, and CREATOR rebuilds an
 * Account from them through the Parcel constructor.
 */
package com.sportinginnovations.elreno.fan360.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

/**
 * The signed-in fan's account.
 */
public class Account extends Fan360Model implements Parcelable {
    public String id;
    public String firstName;
    public String lastName;
    public String email;

    public Account() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; changing one order without
     * the other would put values into the wrong fields.
     */
    protected Account(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
