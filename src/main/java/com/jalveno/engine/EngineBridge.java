package com.jalveno.engine;

import android.content.Intent;
import android.content.pm.PackageInfo;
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
    private final int codeFifteen;
    private final int codeFive;
    private final int codeFour;
    private final int codeFourteen;
    private final int codeNine;
    private final int codeOne;
    private final int codeSeven;
    private final int codeSix;
    private final int codeTen;
    private final int codeThirteen;
    private final int codeThree;
    private final int codeTwelve;
    private final int codeTwo;
    private final int valueEighteen;
    private final int valueFifteen;
    private final int valueFive;
    private final int valueFour;
    private final int valueFourteen;
    private final int valueNine;
    private final int valueNineteen;
    private final int valueOne;
    private final int valueSeven;
    private final int valueSeventeen;
    private final int valueSix;
    private final int valueSixteen;
    private final int valueTen;
    private final int valueThree;
    private final int valueThirteen;
    private final int valueTwelve;
    private final int valueTwo;
    private final int valueTwentyFour;
    private final int valueTwentyOne;
    private final int valueTwentyThree;
    private final int valueTwentyTwo;
    private final int valueTwenty;
    private final int codeEleven;
    private final int valueEleven;
    private final int codeEight;
    private final int valueEight;
    private final int valueNinetyNine;

    public static EngineBridge getInstance() {
        if (instance == null) {
            instance = new EngineBridge();
        }
        return instance;
    }

    public EngineBridge() {
        this.codeOne = 1;
        this.codeTwo = 2;
        this.codeThree = 3;
        this.codeFour = 4;
        this.codeFive = 5;
        this.codeSix = 6;
        this.codeSeven = 7;
        this.codeEight = 8;
        this.codeNine = 9;
        this.codeTen = 10;
        this.codeEleven = 11;
        this.codeTwelve = 12;
        this.codeThirteen = 13;
        this.codeFourteen = 14;
        this.codeFifteen = 15;
        this.valueOne = 1;
        this.valueTwo = 2;
        this.valueThree = 3;
        this.valueFour = 4;
        this.valueFive = 5;
        this.valueSix = 6;
        this.valueSeven = 7;
        this.valueEight = 8;
        this.valueNine = 9;
        this.valueTen = 10;
        this.valueEleven = 11;
        this.valueTwelve = 12;
        this.valueThirteen = 13;
        this.valueFourteen = 14;
        this.valueFifteen = 15;
        this.valueSixteen = 16;
        this.valueSeventeen = 17;
        this.valueEighteen = 18;
        this.valueNineteen = 19;
        this.valueTwenty = 20;
        this.valueTwentyOne = 21;
        this.valueTwentyTwo = 22;
        this.valueTwentyThree = 23;
        this.valueTwentyFour = 24;
        this.valueNinetyNine = 99;
    }

    public void postTask(Runnable task) {
        NetworkHub.getInstance().getActivity().getGameView().runOnGameThread(task);
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public void logEvent(String paramString) {
        HashMap localHashMap = new HashMap();
        Bundle localBundle = new Bundle();
        String str = Locale.getDefault().getCountry();
        localHashMap.put("Country", str);
        localBundle.putString("Country", str);
        TalkingDataGA.onEvent(paramString, localHashMap);
        if (NetworkHub.getInstance().getActivity().firebaseAnalytics != null)
            NetworkHub.getInstance().getActivity().firebaseAnalytics.logEvent(paramString, localBundle);
    }

    public void deleteRecursive(File file) {
        if (!file.exists())
            return;
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursive(child);
        file.delete();
    }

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

    public int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        return (int) PackageInfoCompat.getLongVersionCode(packageInfo);
    }

    public PackageInfo getPackageInfo() {
        try {
            return NetworkHub.getInstance().getActivity().getPackageManager().getPackageInfo(NetworkHub.getInstance().getActivity().getPackageName(), 16384);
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
        if (configFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(configFile);
                Scanner scanner = new Scanner(fis);
                int savedVersion = scanner.nextInt();
                fis.close();
                int currentVersion = getVersionCode();
                isNewVersion = currentVersion > savedVersion;
            } catch (Exception e) {
                isNewVersion = false;
            }
        } else
            isNewVersion = true;

        if (isNewVersion) {
            saveVersionConfig();
            clearOldData();
        }
    }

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

    public void extractVideos() {
        ensureDirectory("video");
        AssetManager localAssetManager = NetworkHub.getInstance().getActivity().getAssets();
        try {
            for (String videoFile : localAssetManager.list("video")) {
                extractAsset("video/" + videoFile);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public boolean hasOverlayPermission() {
        return NetworkHub.getInstance().getActivity().getPackageManager().checkPermission("android.permission.SYSTEM_ALERT_WINDOW", NetworkHub.getInstance().getActivity().getPackageName()) == 0;
    }

    public boolean hasPermission(String permission) {
        return NetworkHub.getInstance().getActivity().getPackageManager().checkPermission(permission, NetworkHub.getInstance().getActivity().getPackageName()) == 0;
    }

    public int[] listSoundIds() {
        AssetManager localAssetManager = NetworkHub.getInstance().getActivity().getAssets();
        try {
            String[] soundFiles = localAssetManager.list("sound");
            int[] soundIds = new int[soundFiles.length];
            for (int i = 0; i < soundFiles.length; i++) {
                String fileName = soundFiles[i];
                String fileExt = fileName.substring(fileName.length() - 4);
                if (fileExt.equals(".wav")) {
                    String[] parts = fileName.split("_");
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
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(_url));
                    NetworkHub.getInstance().getActivity().startActivity(intent);
                } catch (Exception ex) {
                    String market1 = "market://";
                    if (_url.indexOf(market1) != -1) {
                        String newUrl = "http://play.google.com/store/apps/" + _url.substring(_url.indexOf(market1) + market1.length());
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(newUrl));
                        NetworkHub.getInstance().getActivity().startActivity(Intent.createChooser(intent, NetworkHub.getInstance().getActivity().getOpenUrlTip()));
                    }
                }
            }
        });
    }

    public static EngineBridge instance = null;
    private boolean shuttingDown = false;

    public boolean handleCommand(int codeType, final String arg) {
        if (codeType == this.codeOne) {
            NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NetworkHub.getInstance().getActivity().showInterstitial();
                }
            });
            return true;
        } else if (codeType == this.codeTwo) {
            NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NetworkHub.getInstance().getActivity().showRewardVideo();
                }
            });
            return true;
        } else if (codeType == this.valueTwentyThree) {
            return NetworkHub.getInstance().getActivity().isLoginStarted();
        } else {
            if (codeType == this.codeThree) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().launchPurchase(arg);
                    }
                });
            } else if (codeType == this.codeFour) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EngineBridge.this.openUrl(arg);
                    }
                });
            } else if (codeType == this.codeFive) {
                final int _bannerId = Integer.parseInt(arg);
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().showBanner(_bannerId);
                    }
                });
                return AssetConfig.failed;
            } else if (codeType == this.codeSix) {
                final int _bannerId = Integer.parseInt(arg);
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().hideBanner(_bannerId);
                    }
                });
                return true;
            } else if (codeType == this.codeEleven) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().playVideo(arg);
                    }
                });
            } else if (codeType == this.codeSeven) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().handleBackPress();
                    }
                });
            } else if (codeType == this.codeEight) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (NetworkHub.getInstance().getActivity().isGoogleSignedIn()) {
                                NetworkHub.getInstance().getActivity().showLeaderboard();
                            } else {
                                NetworkHub.getInstance().getActivity().signIn(true, -1);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            } else if (codeType == this.codeNine) {
                final int _mScore = Integer.parseInt(arg);
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (NetworkHub.getInstance().getActivity().isGoogleSignedIn()) {
                                NetworkHub.getInstance().getActivity().submitScore(_mScore);
                            } else {
                                NetworkHub.getInstance().getActivity().signIn(false, _mScore);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            } else if (codeType == this.codeTen) {
                final String[] parts = arg.split("\\^");
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String eventName = parts[0];
                        HashMap mp = new HashMap();
                        Bundle localBundle = new Bundle();

                        for (int i = 1; i + 1 < parts.length; i = i + 1 + 1) {
                            String key = parts[i];
                            String value = parts[i + 1];
                            mp.put(key, value);
                            localBundle.putString(key, value);
                        }

                        String str = Locale.getDefault().getCountry();
                        mp.put("Country", str);
                        localBundle.putString("Country", str);
                        TalkingDataGA.onEvent(eventName, mp);
                        if (NetworkHub.getInstance().getActivity().firebaseAnalytics != null)
                            NetworkHub.getInstance().getActivity().firebaseAnalytics.logEvent(eventName, localBundle);

                    }
                });
                return MainActivity.getInstance().hasInterstitial();
            } else if (codeType == this.codeTwelve) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().onEngineStopped();
                    }
                });
                return false;
            } else if (codeType == this.codeThirteen) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().reloadInterstitial();
                    }
                });
            } else if (codeType == this.codeFourteen) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().showInputField(arg);
                    }
                });
            } else if (codeType == this.codeFifteen) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkHub.getInstance().getActivity().hideInputField();
                    }
                });
            } else if (codeType == this.valueTwentyFour) {
                return EngineBridge.getInstance().hasPermission(arg);
            } else if (codeType == this.valueSixteen) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().muteSfx();
                    }
                });
                return false;
            } else if (codeType == this.valueSeventeen) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().unmuteSfx();
                    }
                });
            } else if (codeType == this.valueEighteen) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().muteBackground();
                    }
                });
                return false;
            } else if (codeType == this.valueNineteen) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().unmuteBackground();
                    }
                });
                return false;
            } else if (codeType == this.valueTwenty) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().stopAllPlayers();
                    }
                });
            } else if (codeType == this.valueTwentyOne) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().resumeAllPlayers();
                    }
                });
            } else if (codeType == this.valueTwentyTwo) {
                NetworkHub.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().pauseAllPlayers();
                    }
                });
            }
            return true;
        }
    }

    public void killProcess() {
        if (shuttingDown) {
            return;
        }
        shuttingDown = true;
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public void reportPair(final int val1, final int val2) {
        final String _packageName = MainActivity.getInstance().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.sa(val1, val2, _packageName);
            }
        });
    }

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

        String remoteUrl = System.getProperty("data.server", "http://203.0.113.23:9092") + "/gamedatas/" + icon_path;
        NetworkHub.getInstance().download(remoteUrl, icon_path_local, MainActivity.getInstance(), null);
    }

    public void reportEventTwelve() {
        NetworkHub.getInstance().getActivity().getPackageName();
        final String _packageName = SoundManager.getInstance().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(12, _packageName, _packageName);
            }
        });
    }

    public void reportEventNine() {
        final String _packageName = NetworkHub.getInstance().getActivity().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(9, _packageName, _packageName);
            }
        });
    }

    public void reportEventFive() {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(5, "", _packageName);
            }
        });
    }

    public void reportEventFourteen() {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(14, "", _packageName);
            }
        });
    }

    public void reportEventOne() {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(1, "", _packageName);
            }
        });
    }

    public void reportEventTwo(final String value) {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(2, value, _packageName);
            }
        });
    }

    public void reportCp(final String value) {
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cp(value);
            }
        });
    }

    public void reportEventThree(final String value) {
        SoundManager.getInstance().pauseAllPlayers();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(3, "", value);
            }
        });
    }

    public void reportEventFour(final String value) {
        SoundManager.getInstance().resumeAllPlayers();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(4, "", value);
            }
        });
    }

    public void reportEventSix() {
        final String _userTag = NetworkHub.getInstance().getUserTag();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(6, "", _userTag);
            }
        });
    }

    public void reportEventTen() {
        final String _userTag = NetworkHub.getInstance().getUserTag();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(10, "", _userTag);
            }
        });
    }

    public void reportEventThirteen() {
        final String _packageName = NetworkHub.getInstance().getActivity().getApplicationContext().getPackageName();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(13, "", _packageName);
            }
        });
    }

    public void reportEventSeven() {
        final String _userTag = NetworkHub.getInstance().getUserTag();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(7, "", _userTag);
            }
        });
    }

    public void reportShowState(Boolean value) {
        final String _state = !value.booleanValue() ? "NotShow" : "Show";
        final String _userTag = NetworkHub.getInstance().getUserTag();
        postTask(new Runnable() {
            @Override
            public void run() {
                GameUtils.cc(8, _state, _userTag);
            }
        });
    }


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
                            downloadIcon(gameId);
                            GameUtils.ap(gameId, name, priority, url);
                        } catch (Exception ex) {
                        }
                    }
                    reportEventFourteen();
                } catch (Exception ex) {
                }
            }
        });
    }
}
