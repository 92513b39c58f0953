/*
 * Connects the game's achievements and stats to Google Play Games through one lazily created
 * ProgressTracker. signIn hands off to run on the UI thread, which checks Play services, tries a
 * silent sign-in and falls back to an interactive sign-in intent whose result arrives in
 * handleActivityResult. Both paths end in onSignedIn, which builds the per-account clients and may
 * load server achievements on a worker thread before marking the session live. Later progress
 * reports and screen requests pass through checkSignedIn. Outcomes are kept in state and posted as
 * event 1 from clearSession, 2 from setFailedState and 3 after sign-in.
 */
package mojo.achievements;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInScreens;
import com.google.android.gms.auth.api.signin.internal.SignInCalls;
import com.google.android.gms.auth.api.signin.internal.SignInStore;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.games.AchievementsIntentCall;
import com.google.android.gms.games.AllLeaderboardsIntentCall;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardIntentCall;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.StatsClient;
import com.google.android.gms.games.SubmitScoreCall;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.internal.GamesPendingResultUtil;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import mojo.AppContext;
import mojo.GameActivity;
import mojo.Strings;
import mojo.codec.CallbackTask;

public final class PlayGamesTracker
        extends ProgressTracker
        implements Runnable {

    /**
     * Created by getInstance; the sign-in completion paths post their event 3 with this instance
     * as the source.
     */
    static PlayGamesTracker instance;

    /**
     * Request codes for startActivityForResult; handleActivityResult tells sign-in apart from the
     * Play Games screens by them, and the achievements, single-leaderboard and all-leaderboards
     * screens all share RC_ACHIEVEMENT_UI.
     */
    private final static int
            RC_ACHIEVEMENT_UI = 29443,
            RC_SIGN_IN = 29442,
            RC_GOOGLE_PLAY_SERVICES_ERROR = 29441;

    /**
     * signInClient is created in run, and the other clients are created in onSignedIn;
     * clearSession and setFailedState null signInClient, leaderboardsClient and statsClient.
     */
    GoogleSignInClient signInClient;
    GamesClient gamesClient;
    PlayersClient playersClient;
    LeaderboardsClient leaderboardsClient;
    StatsClient statsClient;

    /**
     * signedIn is set true only at the end of a sign-in (after any achievement load), so gated
     * calls are ignored until then; signingIn keeps repeated signIn calls from starting a second
     * attempt.
     */
    private boolean signedIn;
    private boolean signingIn;
    private String title;
    /**
     * Server achievements keyed by Play Games id, stored only for ids matching a local Achievement
     * key; onAchievementProgress needs each entry's type to choose between setting steps and
     * unlocking.
     */
    private final HashMap<String, com.google.android.gms.games.achievement.Achievement> achievementsById = new HashMap<>();

    /**
     * Every Play Games screen and the interactive sign-in are started here, with
     * GameActivity.setResultPending called before the activity is launched.
     */
    static void launchIntent(final Intent intent, final int requestCode) {
        GameActivity.setResultPending();
        AppContext.activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Not synchronized: the first caller creates the instance and sets its flags once.
     */
    public static PlayGamesTracker getInstance() {
        if (instance == null) {
            instance = new PlayGamesTracker();
            // Bit set of the features this tracker supports, queried through hasFlag()
            instance.flags = 93;
        }
        return instance;
    }

    public static void init () {
    }

    /**
     * Ends the session with state 3 and posts event 1; used after disconnect, when the stored
     * account has gone, and when a Play Games screen returns result code 10001.
     */
    private void clearSession () {
        signInClient = null;
        leaderboardsClient = null;
        statsClient = null;
        state = 3;
        signedIn = false;
        signingIn = false;
        CallbackTask.post(this, 1, null);
    }

    /**
     * Gate for progress reports, screens and disconnect: besides the local flag, it checks that
     * the sign-in store still holds an account, so a sign-out made elsewhere clears the session
     * here and the call returns false.
     */
    private boolean checkSignedIn () {
        if (!signedIn)
            return false;

        if (SignInStore.getInstance(AppContext.activity).getSignedInAccount() == null) {
            clearSession();
            return false;
        }
        return true;
    }

    /**
     * A sign-in result leads to onSignedIn, state 3 when the user cancelled, or state 2 for any
     * other failure; other request codes matter only when a Play Games screen comes back with
     * 10001.
     */
    public final void handleActivityResult (int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.status.isSuccess()) {
                onSignedIn(result.signInAccount);
            }
            else {
                int failedState = 2;
                if (result.getStatus().statusCode == Status.SIGN_IN_CANCELLED)
                    failedState = 3;
                setFailedState(failedState);
            }
        }
        else if (requestCode == RC_ACHIEVEMENT_UI && resultCode == 10001)
            clearSession();
    }

    /**
     * Reached from the silent sign-in callback and from handleActivityResult; games with
     * achievements finish in onAchievementsLoaded after a background load, others are marked
     * signed in at once.
     */
    protected final void onSignedIn (GoogleSignInAccount account) {
        final Activity activity = AppContext.activity;
        gamesClient = Games.getGamesClient(activity, account);
        playersClient = Games.getPlayersClient(activity, account);
        leaderboardsClient = Games.getLeaderboardsClient(activity, account);
        statsClient = Games.getStatsClient(activity, account);

        // Welcome and achievement popups are attached to the app's display view.
        gamesClient.setViewForPopups(AppContext.display);
        gamesClient.showWelcomePopup();

        if (achievementSet != null && achievementSet.hasAchievements()) {
            new Thread(new Runnable() {
                public void citrus() { }

                @Override
                public final void run() {
                    // Loads the player's achievements through the leaderboards client's API
                    // client; failure and cancel end in setFailedState with 2 and 3, the same
                    // states that sign-in uses.
                    Task task = GamesPendingResultUtil.toTask(Games.Achievements.load(leaderboardsClient.apiClient), LeaderboardsClient.ACHIEVEMENTS_FROM_RESULT);
                    task.addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public final void onSuccess(Object result) {
                            AnnotatedData data = (AnnotatedData) result;
                            // The success result wraps the AchievementBuffer in AnnotatedData.
                            onAchievementsLoaded((AchievementBuffer) data.value);
                        }

                        @Override
                        public void citrus() { }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public final void onFailure(Exception e) {
                            setFailedState(2);
                        }

                        @Override
                        public void citrus() { }
                    });
                    task.addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public final void onCanceled() {
                            setFailedState(3);
                        }

                        @Override
                        public void citrus() { }
                    });
                }
            }).start();
        }
        else {
            // Same completion steps as the end of onAchievementsLoaded, taken when there is
            // nothing to load.
            this.state = 1;
            this.signedIn = true;
            this.signingIn = false;
            CallbackTask.post(PlayGamesTracker.instance, 3, null);
        }
    }

    /**
     * Copies each server achievement's progress into the matching local Achievement, so
     * setAchievementSteps later reports only gains beyond the server's value.
     */
    protected final void onAchievementsLoaded (AchievementBuffer buffer) {
        int count = buffer.getCount();
        for (int i = 0; i < count; i++) {
            com.google.android.gms.games.achievement.Achievement entry = buffer.get(i);
            String key = entry.getAchievementId();

            int type = entry.getType();
            int entryState = entry.getState();
            int percent = 0;
            // Incremental entries use integer division, e.g. 3 of 8 steps gives 300 / 8 = 37;
            // other entries count as 100 when unlocked and 0 otherwise.
            if (type == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL)
                percent = entry.getCurrentSteps() * 100 / entry.getTotalSteps();
            else
                percent = entryState == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED ? 100 : 0;

            // Searches the local set linearly by key for each server entry; entries with no local
            // match are skipped and never stored in achievementsById.
            Achievement achievement = null;
            AchievementSet set = achievementSet;
            for (int k = 0; k < set.achievements.length; k++) {
                Achievement e = set.achievements[k];
                if (AppContext.equalsSafe(key, e.key)) {
                    achievement = e;
                    break;
                }
            }
            if (achievement != null) {
                achievement.percent = percent;
                achievementsById.put(key, entry);
            }
        }

        // The session goes live only now, after the local percents are seeded; then event 3 is
        // posted.
        this.state = 1;
        this.signedIn = true;
        this.signingIn = false;
        CallbackTask.post(PlayGamesTracker.instance, 3, null);
    }

    @Override
    public final void onAchievementProgress (String key, int steps, int percent) {
        // Progress is dropped while signed out and for keys missing from achievementsById.
        if (!checkSignedIn())
            return;

        final com.google.android.gms.games.achievement.Achievement achievement = achievementsById.get(key);
        if (achievement == null)
            return;

        try {
            // Incremental achievements receive the absolute step count; the others are unlocked
            // only when the reported percent is exactly 100, and lower percents send nothing.
            boolean isIncremental = achievement.getType() == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL;
            if (isIncremental)
                Games.Achievements.setSteps(leaderboardsClient.apiClient, key, steps);
            else if (percent == 100)
                Games.Achievements.unlock(leaderboardsClient.apiClient, key);
        }
        catch (Exception e) {
            AppContext.logError(e);
        }
    }

    @Override
    public final void onStatProgress(String key, long progress) {
        if (!checkSignedIn())
            return;

        // The value is submitted as a score under the stat key through the stats client;
        // exceptions thrown here are logged and not rethrown.
        try {
            statsClient.doWrite(new SubmitScoreCall(key, progress));
        }
        catch (Exception e) {
            AppContext.logError(e);
        }
    }

    @Override
    public final void showLeaderboard(String key) {
        if (!checkSignedIn())
            return;

        try {
            // Fetches the intent for one leaderboard and launches it on success; a failed fetch is
            // only logged.
            Task task = statsClient.doRead(new LeaderboardIntentCall(key));
            task.addOnSuccessListener(new OnSuccessListener() {
                @Override
                public final void onSuccess(Object result) {
                    launchIntent((Intent) result, RC_ACHIEVEMENT_UI);
                }

                @Override
                public void citrus() { }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception e) {
                    AppContext.logError(e);
                }

                @Override
                public void citrus() { }
            });
        }
        catch (Exception e) {
            AppContext.logError(e);
        }
    }

    @Override
    public final boolean isSignedIn () {
        return signedIn;
    }

    @Override
    public final void signIn () {
        // When already signed in, event 3 is dispatched directly instead of posted, so callers get
        // the same notification as after a fresh sign-in.
        if (signedIn) {
            dispatch(3, null);
            return;
        }

        // An attempt is already running, and its outcome will arrive through the usual events.
        if (signingIn)
            return;

        signingIn = true;

        // Localized on the first sign-in attempt and kept for later calls.
        if (title == null)
            title = Strings.localize("Game Progress");

        // run performs the sign-in on the UI thread, since it may show dialogs and start
        // activities.
        AppContext.activity.runOnUiThread(this);
    }

    /**
     * Like clearSession, but it stores the given state (2 or 3 in this class) and posts event 2,
     * so listeners can tell a failed sign-in from an ended session.
     */
    protected final void setFailedState (int state) {
        signInClient = null;
        leaderboardsClient = null;
        statsClient = null;
        this.state = state;
        this.signedIn = false;
        this.signingIn = false;
        CallbackTask.post(this, 2, null);
    }

    @Override
    public void citrus () { }

    @Override
    public final void disconnect () {
        if (!checkSignedIn())
            return;

        try {
            GoogleSignInClient client = signInClient;
            // Starts the sign-out without waiting for it; the local session is cleared right away
            // whatever the outcome.
            PendingResultUtil.toVoidTask(SignInCalls.signOut(client.apiClient, client.context,
                    client.implementation() == GoogleSignInClient.Implementation.NO_FALLBACK));
            clearSession();
        }
        catch (Exception e) {
            AppContext.logError(e);
        }
    }

    @Override
    public final void showAchievements () {
        if (!checkSignedIn())
            return;

        try {
            // Fetches the achievements screen intent through the stats client and launches it; a
            // failed fetch is only logged.
            Task task = statsClient.doRead(new AchievementsIntentCall());
            task.addOnSuccessListener(new OnSuccessListener() {
                @Override
                public final void onSuccess(Object result) {
                    launchIntent((Intent) result, RC_ACHIEVEMENT_UI);
                }

                @Override
                public void citrus() { }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception e) {
                    AppContext.logError(e);
                }

                @Override
                public void citrus() { }
            });
        }
        catch (Exception e) {
            AppContext.logError(e);
        }
    }

    @Override
    public final void showLeaderboards () {
        if (!checkSignedIn())
            return;

        try {
            // Fetches the all-leaderboards intent through the leaderboards client and launches it;
            // a failed fetch is only logged.
            Task task = leaderboardsClient.doRead(new AllLeaderboardsIntentCall());
            task.addOnSuccessListener(new OnSuccessListener() {
                @Override
                public final void onSuccess(Object result) {
                    launchIntent((Intent) result, RC_ACHIEVEMENT_UI);
                }

                @Override
                public void citrus() { }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception e) {
                    AppContext.logError(e);
                }

                @Override
                public void citrus() { }
            });
        }
        catch (Exception e) {
            AppContext.logError(e);
        }
    }

    @Override
    public final void run() {
        // Runs on the UI thread after signIn; a non-zero availability status means Play services
        // cannot be used.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(AppContext.activity);
        if (status != 0) {
            // State 2 and event 2 are set before the dialog appears; the dialog only informs the
            // user.
            this.setFailedState(2);

            // Play services supplies its own resolution dialog for the status when one exists;
            // otherwise a plain alert is shown.
            Dialog dialog = googleApiAvailability.getErrorDialog(AppContext.activity, status, RC_GOOGLE_PLAY_SERVICES_ERROR, null);
            if (dialog != null) {
                dialog.show();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.activity);
                builder.setTitle("Google Play Services");
                builder.setMessage("Can't connect to Google Play services.");
                builder.setNeutralButton("OK", null);
                builder.show();
            }
        }
        else {
            // Default games sign-in options; the client built here is the one that disconnect
            // later signs out.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
            signInClient = new GoogleSignInClient(AppContext.activity, Preconditions.checkNotNull(gso));
            GoogleSignInClient client = signInClient;
            // Silent sign-in first, so a player with a remembered account is signed in without any
            // screen.
            Task task = PendingResultUtil.toTask(SignInCalls.silentSignIn(client.apiClient, client.context, client.options,
                    client.implementation() == GoogleSignInClient.Implementation.NO_FALLBACK), GoogleSignInClient.ACCOUNT_FROM_RESULT);
            // The completion listener is scoped to the activity, so it is removed if the activity
            // stops.
            task.addOnCompleteListener(AppContext.activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public final void onComplete(Task<GoogleSignInAccount> result) {
                    if (result.isSuccessful()) {
                        onSignedIn(result.getResult());
                    }
                    else {
                        // The silent sign-in failed, so build the interactive intent chosen by
                        // current.implementation() and launch it. Its result returns to
                        // handleActivityResult as RC_SIGN_IN.
                        GoogleSignInClient current = signInClient;
                        Context context = current.context;
                        Intent intent;
                        switch (SignInScreens.forImplementation[current.implementation() - 1]) {
                            case 1:
                                intent = SignInCalls.getSignInIntent(context, current.options);
                                break;
                            case 2:
                                intent = SignInCalls.getFallbackSignInIntent(context, current.options);
                                break;
                            default:
                                intent = SignInCalls.getNoImplSignInIntent(context, current.options);
                                break;
                        }
                        launchIntent(intent, RC_SIGN_IN);
                    }
                }

                @Override
                public void citrus() { }
            });
            // A cancelled silent sign-in ends through setFailedState with state 3 and event 2.
            task.addOnCanceledListener(new OnCanceledListener() {
                @Override
                public final void onCanceled() {
                    setFailedState(3);
                }

                @Override
                public void citrus() { }
            });
        }
    }
}
