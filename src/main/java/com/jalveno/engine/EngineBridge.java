/*
 * Connects the native game engine to the Android host. The engine sends integer command codes with
 * one string argument to handleCommand, which hands most of them to the main activity or
 * SoundManager on the UI thread and returns a boolean at once. The class also keeps a per-app data
 * directory: it copies bundled assets into it and, through a version code saved in gameConfig.sav,
 * wipes old save data when the app is upgraded. The report methods read identifiers on the
 * caller's thread, then post their work onto the game thread through postTask. Most platform
 * access goes through the activity registered in NetworkHub, so that activity must be set before
 * these methods run.
 */
package com.jalveno.engine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.pm.PackageInfoCompat;

import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngineBridge {
    /**
     * Command codes that handleCommand compares against. Their values are set in the constructor
     * and must match the integers the engine sends.
     */
    private final int cmdHideTextInput;
    private final int cmdShowBanner;
    private final int cmdOpenUrl;
    private final int cmdShowTextInput;
    private final int cmdSubmitScore;
    private final int cmdShowInterstitial;
    private final int cmdBack;
    private final int cmdHideBanner;
    private final int cmdLogEvent;
    private final int cmdReloadInterstitial;
    private final int cmdPurchase;
    private final int cmdEngineStopped;
    private final int cmdShowRewardVideo;
    private final int cmdMuteBackground;
    private final int cmdUnmuteBackground;
    private final int cmdUnmuteEffects;
    private final int cmdMuteEffects;
    private final int cmdHasPermission;
    private final int cmdResumeSounds;
    private final int cmdIsLoginStarted;
    private final int cmdPauseSounds;
    private final int cmdStopSounds;
    private final int cmdPlayVideo;
    private final int cmdShowLeaderboard;

    /**
     * Creates the shared instance on the first call. The permission command in handleCommand and
     * every NetworkHub callback go through this instance.
     */
    public static EngineBridge getInstance() {
        if (instance == null) {
            instance = new EngineBridge();
        }
        return instance;
    }

    /**
     * Gives each command its code, 1 through 24. If a number changes here, the engine must send
     * the new number for that command.
     */
    public EngineBridge() {
        this.cmdShowInterstitial = 1;
        this.cmdShowRewardVideo = 2;
        this.cmdPurchase = 3;
        this.cmdOpenUrl = 4;
        this.cmdShowBanner = 5;
        this.cmdHideBanner = 6;
        this.cmdBack = 7;
        this.cmdShowLeaderboard = 8;
        this.cmdSubmitScore = 9;
        this.cmdLogEvent = 10;
        this.cmdPlayVideo = 11;
        this.cmdEngineStopped = 12;
        this.cmdReloadInterstitial = 13;
        this.cmdShowTextInput = 14;
        this.cmdHideTextInput = 15;
        this.cmdMuteEffects = 16;
        this.cmdUnmuteEffects = 17;
        this.cmdMuteBackground = 18;
        this.cmdUnmuteBackground = 19;
        this.cmdStopSounds = 20;
        this.cmdResumeSounds = 21;
        this.cmdPauseSounds = 22;
        this.cmdIsLoginStarted = 23;
        this.cmdHasPermission = 24;
    }

    /**
     * Queues the task on the game view's thread instead of running it here. It needs a registered
     * activity, because the game view is reached through NetworkHub's activity reference.
     */
    public void postTask(Runnable task) {
        NetworkHub.getInstance().getActivity().getGameView().runOnGameThread(task);
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Sends the event with a single Country parameter, the default locale's country code. The
     * HashMap carries it to TalkingData and the Bundle carries the same pair to Firebase.
     */
    public void logEvent(String eventName) {
        HashMap params = new HashMap();
        Bundle bundle = new Bundle();
        String country = Locale.getDefault().getCountry();
        params.put("Country", country);
        bundle.putString("Country", country);
        TalkingDataGA.onEvent(eventName, params);
        // Firebase is skipped when the activity holds no analytics instance, but TalkingData is
        // called every time.
        if (NetworkHub.getInstance().getActivity().firebaseAnalytics != null)
            NetworkHub.getInstance().getActivity().firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Deletes children depth-first before the node itself, because File.delete removes only empty
     * directories. A missing path is ignored, and a failed delete is not reported.
     */
    public void deleteRecursive(File file) {
        if (!file.exists())
            return;
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursive(child);
        file.delete();
    }

    /**
     * Overwrites gameConfig.sav with the version code as decimal text. For example, version 42
     * writes the two bytes "42", which checkVersionUpgrade later reads back with a Scanner. Write
     * errors are swallowed.
     */
    private void saveVersionConfig() {
        int iVersionCode = getVersionCode();
        String configPath = getDataDirectory() + "gameConfig.sav";
        File f = new File(configPath);
        try {
            FileOutputStream fos = new FileOutputStream(f, false);
            fos.write(String.valueOf(iVersionCode).getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Removes data1.bin and the whole mc2 tree from the data directory. Each is checked for
     * existence first, so on a fresh install nothing happens.
     */
    private void clearOldData() {
        String dataFilePath = getDataDirectory() + "data1.bin";
        File dataFile = new File(dataFilePath);
        if (dataFile.exists())
            dataFile.delete();
        String dirPath = getDataDirectory() + "mc2";
        File dir = new File(dirPath);
        if (dir.exists())
            deleteRecursive(dir);
    }

    /**
     * Truncates the long version code to int, the same form that is written to and read from
     * gameConfig.sav.
     */
    public int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        return (int) PackageInfoCompat.getLongVersionCode(packageInfo);
    }

    /**
     * Looks up this app's own package info. On an exception it prints the stack trace and returns
     * null.
     */
    public PackageInfo getPackageInfo() {
        try {
            return NetworkHub.getInstance().getActivity().getPackageManager().getPackageInfo(NetworkHub.getInstance().getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Stores the current version code and wipes old data when no newer version was saved before.
    public void checkVersionUpgrade() {
        boolean isNewVersion = false;
        String configPath = getDataDirectory() + "gameConfig.sav";
        File configFile = new File(configPath);
        // A missing config file counts as a new version, so the first launch also writes the
        // config and runs the data wipe.
        if (configFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(configFile);
                Scanner scanner = new Scanner(fis);
                // The file holds one integer. An unreadable or non-numeric file lands in the catch
                // and counts as not new, so nothing is cleared and the file is not rewritten.
                int savedVersion = scanner.nextInt();
                fis.close();
                int currentVersion = getVersionCode();
                // Only a strictly higher code counts. For example, saved 41 and current 42 clears
                // data, while saved 42 with current 42, or current 40, leaves data alone.
                isNewVersion = currentVersion > savedVersion;
            } catch (Exception e) {
                isNewVersion = false;
            }
        } else
            isNewVersion = true;

        // The config is saved before the wipe. If clearing then stops partway, the next launch
        // reads the current version and does not wipe again.
        if (isNewVersion) {
            saveVersionConfig();
            clearOldData();
        }
    }

    /**
     * Creates the named subdirectory of the data directory, with any missing parents. A failed
     * mkdirs is ignored, so the directory may still be missing afterwards.
     */
    public void ensureDirectory(String dirName) {
        String path = getDataDirectory() + dirName;
        try {
            File dirFile = new File(path);
            if (dirFile.exists())
                return;
            dirFile.mkdirs();
        } catch (Exception e) {
        }
    }

    /**
     * Copies in 64 KiB chunks until read returns -1. A read or write error ends the copy silently,
     * and neither stream is closed here; the caller owns both.
     */
    private void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] data = new byte[65536];
            while (true) {
                int read = in.read(data);
                if (read != -1) {
                    out.write(data, 0, read);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies every file in the video asset folder to data/video. ensureDirectory runs first
     * because extractAsset creates only the target file, not its parent folder.
     */
    public void extractVideos() {
        ensureDirectory("video");
        AssetManager assetManager = NetworkHub.getInstance().getActivity().getAssets();
        try {
            // AssetManager.list returns bare names, so the folder prefix is added back to form the
            // asset path. A listing error is printed and nothing is extracted.
            for (String videoFile : assetManager.list("video")) {
                extractAsset("video/" + videoFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasOverlayPermission() {
        return NetworkHub.getInstance().getActivity().getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, NetworkHub.getInstance().getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Serves command code 24. It asks the package manager whether this app holds the named
     * permission and returns false unless it is granted.
     */
    public boolean hasPermission(String permission) {
        return NetworkHub.getInstance().getActivity().getPackageManager().checkPermission(permission, NetworkHub.getInstance().getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns one entry per file in the sound asset folder, in listing order. A .wav file gives
     * the number after its underscore, so "sfx_12.wav" gives 12; any other file gives -1. Any
     * parse error makes the whole call print the trace and return null.
     */
    public int[] listSoundIds() {
        AssetManager assetManager = NetworkHub.getInstance().getActivity().getAssets();
        try {
            String[] soundFiles = assetManager.list("sound");
            int[] soundIds = new int[soundFiles.length];
            for (int i = 0; i < soundFiles.length; i++) {
                String fileName = soundFiles[i];
                // The last four characters decide the type, and the comparison is case-sensitive,
                // so ".WAV" gives -1. A name shorter than four characters throws, and the whole
                // call returns null.
                String fileExt = fileName.substring(fileName.length() - 4);
                if (fileExt.equals(".wav")) {
                    String[] parts = fileName.split("_");
                    // Expects exactly one underscore with the id just before the extension. For
                    // example, parts[1] of "sfx_12.wav" is "12.wav", which trims to "12".
                    String idStr = parts[1].substring(0, parts[1].length() - 4);
                    soundIds[i] = Integer.parseInt(idStr);
                } else {
                    soundIds[i] = -1;
                }
            }
            return soundIds;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies one asset to the same relative path under the data directory, unless that file
     * already exists; an existing file is never refreshed from the asset. The parent directory
     * must already exist.
     */
    public void extractAsset(String assetPath) {
        String target = getDataDirectory() + assetPath;
        File targetFile = new File(target);
        if (targetFile.exists()) {
            return;
        }
        InputStream assetIn = null;
        OutputStream fileOut = null;
        try {
            targetFile.createNewFile();
            assetIn = NetworkHub.getInstance().getActivity().getAssets().open(assetPath);
            fileOut = new FileOutputStream(targetFile, false);
            copyStream(assetIn, fileOut);
            assetIn.close();
            fileOut.flush();
            fileOut.close();
        } catch (Exception e) {
            // On an exception the normal closes above are skipped, so the opened streams are
            // closed here, and errors from closing are ignored.
            try {
                if (fileOut != null) fileOut.close();
                if (assetIn != null) assetIn.close();
            } catch (Exception closeError) {
            }
        }
    }

    public void openUrl(final String _url) {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                    NetworkHub.getInstance().getActivity().startActivity(intent);
                } catch (Exception ex) {
                    String market1 = "market://";
                    if (_url.indexOf(market1) != -1) {
                        String newUrl = "http://play.google.com/store/apps/" + _url.substring(_url.indexOf(market1) + market1.length());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                        NetworkHub.getInstance().getActivity().startActivity(Intent.createChooser(intent, NetworkHub.getInstance().getActivity().getOpenUrlTip()));
                    }
                }
            }
        });
    }

    /**
     * Shared instance created lazily by getInstance.
     */
    public static EngineBridge instance = null;
    /**
     * Set by the first killProcess call, so later calls return before trying to kill again.
     */
    private boolean shuttingDown = false;

    /**
     * Runs one engine command. Most branches post their work to the UI thread and return at once,
     * so the result does not say whether the action succeeded. Any branch without its own return,
     * and any unknown code, gives true.
     */
    public boolean handleCommand(int codeType, final String arg) {
        if (codeType == this.cmdShowInterstitial) {
            // Interstitial and reward video are posted to the UI thread, and true is returned
            // without waiting for them.
            NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NetworkHub.getInstance().getActivity().showInterstitial();
                }
            });
            return true;
        } else if (codeType == this.cmdShowRewardVideo) {
            NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NetworkHub.getInstance().getActivity().showRewardVideo();
                }
            });
            return true;
        } else if (codeType == this.cmdIsLoginStarted) {
            // Answered synchronously on the calling thread from the activity's current state.
            return NetworkHub.getInstance().getActivity().isLoginStarted();
        } else {
            if (codeType == this.cmdPurchase) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().launchPurchase(arg);
                    }
                });
            } else if (codeType == this.cmdOpenUrl) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // openUrl posts again to the game thread, so the intent is started there
                        // after this hop through the UI thread.
                        EngineBridge.this.openUrl(arg);
                    }
                });
            } else if (codeType == this.cmdShowBanner) {
                // The banner id is parsed on the calling thread before posting, so a non-numeric
                // arg throws to the engine. For example, "2" shows banner 2.
                final int _bannerId = Integer.parseInt(arg);
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().showBanner(_bannerId);
                    }
                });
                return AssetConfig.failed;
            } else if (codeType == this.cmdHideBanner) {
                final int _bannerId = Integer.parseInt(arg);
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().hideBanner(_bannerId);
                    }
                });
                return true;
            } else if (codeType == this.cmdPlayVideo) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().playVideo(arg);
                    }
                });
            } else if (codeType == this.cmdBack) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().handleBackPress();
                    }
                });
            } else if (codeType == this.cmdShowLeaderboard) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The leaderboard opens only for a signed-in user. Otherwise sign-in
                            // starts with true and -1, and any exception here is swallowed.
                            if (NetworkHub.getInstance().getActivity().isGoogleSignedIn()) {
                                NetworkHub.getInstance().getActivity().showLeaderboard();
                            } else {
                                NetworkHub.getInstance().getActivity().signIn(true, -1);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            } else if (codeType == this.cmdSubmitScore) {
                // Parsed on the calling thread like the banner id, so a non-numeric score throws
                // before anything is posted.
                final int _score = Integer.parseInt(arg);
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (NetworkHub.getInstance().getActivity().isGoogleSignedIn()) {
                                NetworkHub.getInstance().getActivity().submitScore(_score);
                            } else {
                                // Without sign-in the score goes to signIn instead of being
                                // dropped.
                                NetworkHub.getInstance().getActivity().signIn(false, _score);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            } else if (codeType == this.cmdLogEvent) {
                // Split on '^': the first part is the event name and the rest are key-value pairs.
                // For example, "win^level^3^mode^hard" logs "win" with level=3 and mode=hard.
                final String[] parts = arg.split("\\^");
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String eventName = parts[0];
                        HashMap params = new HashMap();
                        Bundle bundle = new Bundle();

                        // Runs only while a full pair remains, so a trailing key without a value
                        // is ignored. For example, with four parts only indices 1 and 2 are used.
                        for (int i = 1; i + 1 < parts.length; i += 2) {
                            String key = parts[i];
                            String value = parts[i + 1];
                            params.put(key, value);
                            bundle.putString(key, value);
                        }

                        // Country is added after the engine's pairs, so it replaces any Country
                        // key the engine sent.
                        String country = Locale.getDefault().getCountry();
                        params.put("Country", country);
                        bundle.putString("Country", country);
                        TalkingDataGA.onEvent(eventName, params);
                        if (NetworkHub.getInstance().getActivity().firebaseAnalytics != null)
                            NetworkHub.getInstance().getActivity().firebaseAnalytics.logEvent(eventName, bundle);

                    }
                });
                // The result is whether an interstitial is available now, read synchronously from
                // MainActivity.getInstance(), while the logging above runs later on the UI thread.
                return MainActivity.getInstance().hasInterstitial();
            } else if (codeType == this.cmdEngineStopped) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().onEngineStopped();
                    }
                });
                return false;
            } else if (codeType == this.cmdReloadInterstitial) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().reloadInterstitial();
                    }
                });
            } else if (codeType == this.cmdShowTextInput) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // arg is passed unchanged to the activity's text input field.
                        NetworkHub.getInstance().getActivity().showInputField(arg);
                    }
                });
            } else if (codeType == this.cmdHideTextInput) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().hideInputField();
                    }
                });
            } else if (codeType == this.cmdHasPermission) {
                // Checked synchronously, with arg as the permission name, for example
                // "android.permission.CAMERA".
                return EngineBridge.getInstance().hasPermission(arg);
            } else if (codeType == this.cmdMuteEffects) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().muteSfx();
                    }
                });
                return false;
            } else if (codeType == this.cmdUnmuteEffects) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().unmuteSfx();
                    }
                });
            } else if (codeType == this.cmdMuteBackground) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().muteBackground();
                    }
                });
                return false;
            } else if (codeType == this.cmdUnmuteBackground) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().unmuteBackground();
                    }
                });
                return false;
            } else if (codeType == this.cmdStopSounds) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().stopAllPlayers();
                    }
                });
            } else if (codeType == this.cmdResumeSounds) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().resumeAllPlayers();
                    }
                });
            } else if (codeType == this.cmdPauseSounds) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().pauseAllPlayers();
                    }
                });
            }
            // Reached by the branches above that have no return of their own, and by any code that
            // matches none of them.
            return true;
        }
    }

    /**
     * Ends this app's whole process by its own pid. Nothing after the kill runs.
     */
    public void killProcess() {
        if (shuttingDown) {
            return;
        }
        shuttingDown = true;
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public void reportInterstitialSteps(final int initStep, final int step) {
        // The package name is read on the calling thread, and the two step values are captured for
        // the posted task.
        final String _packageName = MainActivity.getInstance().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.sa(initStep, step, _packageName);
            }
        });
    }

    /**
     * Builds a fixed path under the app's files directory that ends in the app's short name and a
     * slash, so callers can append names such as "gameConfig.sav" directly. It creates the
     * directory when missing, ignores a mkdirs failure and returns the path either way.
     */
    public String getDataDirectory() {
        String dataDir = NetworkHub.getInstance().getActivity().getFilesDir() + "/samplestudio/Doc/" + NetworkHub.getInstance().getActivity().getAppShortName() + "/";
        try {
            File dir = new File(dataDir);
            if (dir.exists()) {
                return dataDir;
            }
            dir.mkdirs();
        } catch (Exception e) {
        }
        return dataDir;
    }

    /**
     * Starts a download only when the icon is neither bundled as icons/icon_<id>.sp nor already
     * saved under its .splocal name in the data directory. For example, game 7 checks
     * icons/icon_7.sp and then icons/icon_7.splocal.
     */
    private void downloadIcon(int gameId) {
        final String icon_path = "icons/icon_" + gameId + ".sp";
        if (GameUtils.isAssetFileExist(icon_path)) {
            return;
        }

        String icon_path_local = "icons/icon_" + gameId + ".splocal";
        String localPath = getDataDirectory() + icon_path_local;
        File file = new File(localPath);
        if (file.exists()) {
            return;
        }

        // The server base comes from the data.server system property, with a fixed default. The
        // remote path uses the .sp name, while the saved copy uses .splocal.
        String remoteUrl = System.getProperty("data.server", "http://203.0.113.23:9092") + "/gamedatas/" + icon_path;
        // No completion method name is given, so no callback method is invoked when the download
        // ends.
        NetworkHub.getInstance().download(remoteUrl, icon_path_local, MainActivity.getInstance(), null);
    }

    public void reportBackPressed() {
        // Like every report method below, it captures its values on the calling thread and passes
        // them to the posted game-thread task.
        final String _packageName = SoundManager.getInstance().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(12, _packageName, _packageName);
            }
        });
    }

    public void reportDataReady() {
        final String _packageName = NetworkHub.getInstance().getActivity().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(9, _packageName, _packageName);
            }
        });
    }

    public void reportConfigFailed() {
        // The application context gives the same package name as the activity itself.
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(5, "", _packageName);
            }
        });
    }

    public void reportGameListUpdated() {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(14, "", _packageName);
            }
        });
    }

    public void reportAdsRemoved() {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(1, "", _packageName);
            }
        });
    }

    public void reportTextEntered(final String value) {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                // The entered text is handed on unchanged as the second argument.
                GameUtils.cc(2, value, _packageName);
            }
        });
    }

    public void reportPurchase(final String value) {
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cp(value);
            }
        });
    }

    public void reportVideoStarted(final String value) {
        // Sound players are paused right away on the calling thread; reportVideoEnded resumes
        // them, so the two calls are meant to be paired.
        SoundManager.getInstance().pauseAllPlayers();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(3, "", value);
            }
        });
    }

    public void reportVideoEnded(final String value) {
        SoundManager.getInstance().resumeAllPlayers();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(4, "", value);
            }
        });
    }

    public void reportInterstitialFailed() {
        // NetworkHub's user tag stays empty until setUserTag is called.
        final String _userTag = NetworkHub.getInstance().getUserTag();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(6, "", _userTag);
            }
        });
    }

    public void reportStarted() {
        final String _userTag = NetworkHub.getInstance().getUserTag();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(10, "", _userTag);
            }
        });
    }

    public void reportStopped() {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(13, "", _packageName);
            }
        });
    }

    public void reportRewarded() {
        final String _userTag = NetworkHub.getInstance().getUserTag();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(7, "", _userTag);
            }
        });
    }

    public void reportShowState(Boolean value) {
        // Maps true to "Show" and false to "NotShow". A null Boolean throws on unboxing before
        // anything is posted.
        final String _state = !value.booleanValue() ? "NotShow" : "Show";
        final String _userTag = NetworkHub.getInstance().getUserTag();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(8, _state, _userTag);
            }
        });
    }


    /**
     * On the game thread, calls GameUtils.ca and then reads GameID, Priority, URL and GameName
     * from each array object. An entry missing any field is skipped by itself, and
     * reportGameListUpdated still runs after the loop even if every entry failed.
     */
    public void updateGameList(final JSONArray games) {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    GameUtils.ca();
                    for (int i = 0; i < games.length(); i++) {
                        try {
                            JSONObject item = games.getJSONObject(i);
                            int gameId = item.getInt("GameID");
                            int priority = item.getInt("Priority");
                            String url = item.getString("URL");
                            String name = item.getString("GameName");
                            // Only starts a background download when needed, so the entry is added
                            // before its icon file may exist.
                            downloadIcon(gameId);
                            GameUtils.ap(gameId, name, priority, url);
                        } catch (Exception ex) {
                        }
                    }
                    reportGameListUpdated();
                } catch (Exception ex) {
                }
            }
        });
    }
}
