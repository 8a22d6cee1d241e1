package com.fendavex.utils;

import java.util.ArrayList;

import app.item.Album;
import app.item.Artist;
import app.item.Song;
import app.item.User;

/**
 * Values shared by the screens and PlayerService while the app runs.
 */
public class AppState {

    // The play queue that PlayerService reads: the songs, the list they came from, whether they
    // were replaced since the last play, the index to play and whether they stream from the server.
    public static ArrayList<Song> queue = new ArrayList<>();
    public static String listType = "";
    public static Boolean queueChanged = false;
    public static int playPosition = 0;
    public static Boolean playOnline = false;

    public static String searchQuery = "";
    public static Boolean isLoggedIn = false;
    public static User user = new User("", "", "");
    public static Boolean appRunning = false;

    // The device's music, read once and kept for the library screens.
    public static ArrayList<Album> albumList = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();
    public static ArrayList<Song> currentSongs = new ArrayList<>();
    public static String recentLimit = "50";

    // Set by the version check from the server's app details.
    public static Boolean updateRequired = false;
    public static String savedVersionCode = "";
    public static String updateUrl = "";
    public static Boolean adsEnabled = false;
    public static String adNetwork = "";
    public static String bannerAdUnitId = "";
    public static String interstitialAdUnitId = "";
    public static String nativeAdUnitId = "";
}
