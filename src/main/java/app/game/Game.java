/*
 * Runs the game: it maps numeric type codes to elements, loads all data over several isReady
 * calls, and keeps the settings bitmask and volumes in static fields. isReady runs one step per
 * call. The steps read the atlas models, load the sprites, and build every game item into
 * Element.nodePool. They then mark the textures of one container, create the pending sounds, and
 * finally read the save slots. setFlag, setMode and hasFlag share the static flags. saveProgress
 * writes the flags back with the volumes when a pause finds saveNeeded set. onResume puts an
 * active play screen into its paused state.
 */
package app.game;

import mojo.AppContext;
import mojo.BinaryReader;
import mojo.BitmapFontText;
import mojo.Element;
import mojo.Font;
import mojo.FontRegistry;
import mojo.GameData;
import mojo.Model;
import mojo.Placeholder2;
import mojo.Renderer;
import mojo.SoundSource;
import mojo.Sprite;
import mojo.Sprite2;
import mojo.TextRenderer;
import mojo.achievements.AchievementSet;
import mojo.codec.DataBuffer;
import mojo.codec.RandomUtil;
import mojo.table.ItemLoader;
import mojo.geom.Curve;
import mojo.social.CarouselScreen;
import mojo.social.FacebookClient;
import mojo.social.ItemListScreen;
import mojo.social.MenuScreen;
import mojo.social.SplashScreen;
import mojo.social.TermsScreen;
import mojo.social.TextArrayItem;
import mojo.social.TextItem;
import mojo.social.TrialLevelScreen;

public final class Game extends mojo.Game {

    /**
     * Set in initialize and used by other classes, such as Timeline, to switch screens.
     */
    public static Game instance2;

    static SaveSlot store;
    static boolean loadFailed;
    static boolean dataLoaded;

    /**
     * Settings bit mask read by hasFlag and changed by setFlag and setMode; bits 2 and 3 hold the
     * mode. Before any save is read, isReady sets it to 0xffffff7f, which is every bit but bit 7.
     */
    static int flags;
    static int musicVolume;
    static int soundVolume;
    static boolean shieldEnabled;

    SoundSource music;

    private int loadStep;

    public static void setMode(int mode) {
        // Clears bits 2 and 3 and writes the two low bits of mode there; the shift is
        // numberOfTrailingZeros(12), which is 2. Example: mode 3 gives 12, so flags gets 0xc; mode
        // 5 gives 20, which is masked to 4.
        flags = (flags & ~0xc) | (mode << Integer.numberOfTrailingZeros(3 << 2)) & 0xc;
    }

    @Override
    public final Element createScreen(int type) {
        switch (type) {
            case 3:
                return new Curve();
            case 4:
                return new BitmapFontText();
            case 5:
                return new TextRenderer();
            case 6:
                return new FontRegistry();
            case 7:
                return new ItemLoader();
            case 9:
                return new MenuScreen();
            case 10:
                return new TermsScreen();
            case 11:
                return new TrialLevelScreen();
            case 12:
                return new CarouselScreen();
            case 13:
                return new AchievementSet();
            case 16:
                return new Projectile();
            case 17:
                return new BoardScreen();
            case 18:
                return new RandomChoice();
            case 19:
                return new FrameTicker();
            case 22:
                return new Stage();
            case 23:
                return new Collectible();
            case 24:
                return new ChartTrack();
            case 25:
                return new Turret();
            case 26:
                return new HomingMissile();
            case 27:
                return new TimedSpawner();
            case 28:
                return new Enemy();
            case 29:
                return new ResultsScreen();
            case 30:
                return new Stage2();
            case 31:
                return new Stage3();
            case 32:
                return new Container();
            case 34:
                return new Wave();
            case 35:
                return new Enemy2();
            case 36:
                return new TextItem();
            case 37:
                return new TextArrayItem();
            case 38:
                return new Timeline();
        }

        // Any code without a case throws, and the exception propagates out of isReady.
        throw new IllegalArgumentException("unknown type " + type);
    }

    @Override
    public final void onEvent(int type, Object param1, Object param2) {}

    @Override
    public final void setFlag(int keyCode, boolean enabled) {
        // keyCode is a bit mask. Those bits are set or cleared, and the change is marked so the
        // next onPause saves it.
        saveNeeded = true;

        int newFlags = 0;
        if (enabled) {
            newFlags = keyCode;
        }

        // Example: flags 0b1010 with keyCode 0b0110 gives 0b1000 when disabling and 0b1110 when
        // enabling.
        flags = (flags & ~keyCode) | newFlags;
    }

    @Override
    public final void initialize() {
        super.initialize();

        Game.instance2 = this;

        new GameApp();

        computeViewport();

        readDeviceFlags();

        RenderUtil.resetMatrix();
        AnimatedSprite.resetTint();

        SplashScreen splash = new SplashScreen();
        splash.setVisible(true);
        // The splash screen becomes the first stage by direct assignment, not through setScreen.
        stage = splash;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Until step 5 of loading there is no store or ResultsScreen instance to write to, so the
        // method returns after the base class's work.
        if (!Game.dataLoaded) {
            return;
        }

        if (awaitingResult) {
            return;
        }

        // Saves only after loading, not while awaiting a result, and only when something changed.
        if (!saveNeeded) {
            return;
        }

        saveProgress();
    }

    @Override
    public void citrus() {}

    @Override
    public final void onResume() {
        super.onResume();

        if (!Game.dataLoaded) {
            return;
        }

        if (awaitingResult) {
            return;
        }

        // Resuming into gameplay leaves the play screen paused rather than running.
        if (getStage() == PlayScreen.instance) {
            PlayScreen.instance.pauseGame();
        }
    }

    /**
     * Loads the game data step by step; returns true once every step is done.
     */
    @Override
    public final boolean isReady() {
        // Each call runs at most one step and advances loadStep; once step 5 sets dataLoaded,
        // later calls return true at once.
        if (Game.dataLoaded) return true;

        switch (loadStep) {
            case 0:
                // Step 0 reads the atlas: a model count, then a skipped block of countModels*2+2,
                // then for each model a name, a base index, texture sizes and cells.
                BinaryReader input = AppContext.loadAsset("atlas");
                int countModels = input.readShort();
                Model.registry = new Model[countModels];

                input.skip(countModels * 2 + 2);

                for (int i = 0; i < countModels; i++) {
                    Model model = new Model();

                    model.name = input.readAscii();
                    model.baseIndex = input.readShort();

                    // The count read from the stream is doubled, so the array holds two shorts per
                    // texture.
                    model.textureSizes = new short[input.readShort() * 2];
                    input.readShorts(model.textureSizes, 0, model.textureSizes.length);

                    // Without NPOT texture support, every texture size is replaced by
                    // RandomUtil.nextPowerOfTwo of itself.
                    boolean sizeFix = !Renderer.isNpotSupported();

                    if (sizeFix) {
                        for (int j = 0; j < model.textureSizes.length; j++) {
                            short index = model.textureSizes[j];
                            index = (short)RandomUtil.nextPowerOfTwo(index);
                            model.textureSizes[j] = index;
                        }
                    }

                    int countCells = input.readShort();

                    model.subIndices = new short[countCells * 1];
                    model.uvRects = new short[countCells * 4];

                    int countMeshes = 0;

                    // Each cell holds a mesh index and then four uv shorts, stored at offset j*4.
                    // The largest mesh index plus one sizes model.meshes. Example: cell indices 0,
                    // 3 and 1 give a meshes array of 4.
                    for (int j = 0; j < countCells; j++) {
                        int cellIndex = input.readShort();

                        input.readShorts(model.uvRects, j * 4, 4);

                        model.subIndices[j] = (short)cellIndex;
                        countMeshes = Math.max(countMeshes, cellIndex);
                    }

                    countMeshes++;

                    model.meshes = new Sprite[countMeshes];
                    model.loadedMask = 0;

                    Model.registry[i] = model;
                }

                Font.loadFonts();

                Sprite.loadBank();

                loadStep++;
                break;
            case 1:
                Sprite2.loadSprites();

                loadStep++;
                break;
            case 2:
                // Step 2 reads the game asset in two passes. The first creates an element for each
                // type code, and the second loads each element's data. The full item array is
                // attached to the reader before any item loads.
                Placeholder2 placeholder = new Placeholder2();

                input = AppContext.loadAsset("game");
                int totalItems = input.readUnsignedShort();
                Element[] items = new Element[totalItems];

                for (int i = 0; i < totalItems; i++) {
                    int itemType = input.readShort();
                    items[i] = instance.createScreen(itemType);
                }

                // The bit position, bit words, items and lookup are set only for the load pass and
                // are cleared afterwards, so the reader keeps no reference to them.
                input.bitPos = 0;
                input.bitWords = input.readIntArray();

                input.items = items;
                input.lookup = placeholder;

                for (int i = 0; i < totalItems; i++) {
                    input.itemIndex = i;
                    items[i].load(input);
                }
                input.items = null;
                input.lookup = null;
                input.bitWords = null;

                // The loaded items become the global node pool, which other code indexes by fixed
                // positions such as 209, 204 and 926.
                Element.nodePool = items;

                input.release();

                GameApp.initStyles();

                PlayScreen.setDefaultSize();

                loadStep++;
                break;
            case 3:
                ((Container)Element.nodePool[209]).render();
                loadStep++;
                break;
            case 4:
                // Step 4 walks the linked list from FrameTicker.head and creates a sound for each
                // entry from the file name at its delay index. It then empties the list, so each
                // sound is created once.
                FrameTicker pending = FrameTicker.head;
                while (pending != null) {
                    pending.clock = AppContext.createSound(1, GameData.fileNames[pending.delay]);
                    pending = pending.next;
                }

                FrameTicker.head = null;

                loadStep++;
                break;
            case 5:
                // dataLoaded is set first; the store is then built, and slot 4 (social state) is
                // read before slot 0 (settings and progress).
                Game.dataLoaded = true;

                Game.store = new SaveSlot();

                ResultsScreen.instance = (ResultsScreen)Element.nodePool[204];

                new FacebookClient("radiant");
                FacebookClient social = FacebookClient.instance;

                DataBuffer data = Game.store.loadFromSlot(4);
                if (data != null) {
                    try {
                        int version = data.readByte();
                        int totalScores = data.readShort();
                        for (int i = 0; i < totalScores; i++) {
                            // Each stored score is XORed with a fixed constant to get the cached
                            // value.
                            FacebookClient.scoreCache[i] = data.readInt() ^ 0x98badcfe;
                        }

                        social.clientKey = data.readUtf();
                        social.sessionToken = data.readUtf();
                        social.sessionExpiry = data.readLong();

                        // If the stored client key does not match the current client id,
                        // sessionExpiry is forced to 1, the same value used when the read fails.
                        if (!AppContext.equalsSafe(social.clientId, social.clientKey)) {
                            social.sessionExpiry = 1L;
                        }

                        social.userId = data.readUtf();
                        social.userName = data.readUtf();
                        // Only saves with a version above 0 carry the location field.
                        if (version > 0) {
                            social.location = data.readUtf();
                        }

                        ItemListScreen.lastSyncTime = data.readLong();
                        social.loginStep = data.readByte();
                        // The byte is read so the stream stays in step, and loginStep is then
                        // reset to 0 anyway.
                        social.loginStep = 0;
                    } catch (Exception ex) {
                        social.clientKey = null;
                        social.sessionToken = null;
                        social.sessionExpiry = 1L;
                        social.userId = null;
                        social.userName = null;
                        social.location = null;
                        ItemListScreen.lastSyncTime = 0L;
                        social.loginStep = 0;
                    }
                }

                // These defaults stay when slot 0 is missing: every flag but bit 7 set, and both
                // volumes at 100.
                flags = 0xffffff7f;
                musicVolume = 100;
                soundVolume = 100;

                data = Game.store.loadFromSlot(0);
                if (data == null) {
                    Game.loadFailed = true;
                } else {
                    try {
                        // The save version is taken from the store's last status after
                        // loadFromSlot.
                        int version = Game.store.lastStatus;

                        musicVolume = data.readByte();
                        soundVolume = data.readByte();

                        if (version <= 3) {
                            // older saves keep the flags in a single byte
                            int size = 1;
                            // A bounds check by hand, so a short buffer throws into the catch
                            // below and progress is reset.
                            if (data.pos + size > data.limit) throw new RuntimeException();

                            int encodedFlags = data.data[data.pos++] & 0xff;

                            // Example for version 3: a stored byte 0x85 becomes 0x05, then bit 8
                            // is added to give 0x105; for version 2, bits 0 and 1 are also
                            // flipped, giving 0x106.
                            encodedFlags ^= 0x80;

                            flags = encodedFlags;
                            flags |= 0x100;
                            if (version <= 2) {
                                flags ^= (1 | 2);
                            }
                        } else {
                            // Versions above 3 store the flags as a short, in the layout
                            // saveProgress writes.
                            flags = data.readShort();
                        }

                        ResultsScreen.instance.readSave(data, version);

                    } catch (Exception ex) {
                        // On failure only the progress is reset; the volumes and flags read before
                        // the error are kept.
                        ResultsScreen.instance.resetProgress();
                    }
                }

                // Volumes are applied to both stream channels whether or not a save was found.
                AppContext.setStreamVolume(0, musicVolume);
                AppContext.setStreamVolume(1, soundVolume);

                if (AppContext.isFlagSet(12)) {
                    // When device flag 12 is set, overscan follows bit 7 (128) of the flags.
                    AppContext.setOverscan(instance.hasFlag(128));
                }

                // Cleared so the values just read are not written back on the next pause unless
                // something changes them.
                saveNeeded = false;
                loadStep++;
                break;
        }
        // True only after step 5 completes; loadStep then stays at 6 and the dataLoaded check
        // returns early.
        return loadStep > 5;
    }

    @Override
    public final boolean hasFlag(int keyCode) {
        return (flags & keyCode) != 0;
    }

    @Override
    public final void onStart() {
        setScreen(new app.game.MenuScreen());
    }

    @Override
    public final void readDeviceFlags() {
        // Shield mode is on when device flag 12 is set or the device model string equals one
        // specific value.
        Game.shieldEnabled = AppContext.isFlagSet(12);
        Game.shieldEnabled |= "SHIELD".equals(AppContext.getDeviceModel());
        AnchoredWidget.enabled = AppContext.isFlagSet(3);
    }

    /**
     * The click sound is the FrameTicker at pool index 926, so this works only after step 2 of
     * loading has filled the pool.
     */
    @Override
    public final void playClick() {
        ((FrameTicker)Element.nodePool[926]).tick();
    }

    @Override
    public final void adjustViewport() {
        computeViewport();
    }

    /**
     * Reads the stream volumes back. The music plays only while channel 0 is above 0.
     */
    public final void syncVolumes() {
        Game.musicVolume = AppContext.getChannelVolume(0);
        Game.soundVolume = AppContext.getChannelVolume(1);

        if (this.music != null) {
            if (Game.musicVolume > 0) {
                this.music.play();
            } else {
                this.music.stop();
            }
        }
    }

    public final void saveProgress() {
        // Slot 0 gets the volumes, the flags as a short and the progress, in the order isReady
        // reads them for versions above 3. Slot 4 gets the social state. getBuffer is called again
        // before each slot is written.
        saveNeeded = false;

        DataBuffer data = Game.store.getBuffer();
        data.writeByte(Game.musicVolume);
        data.writeByte(Game.soundVolume);
        data.writeShort(Game.flags);
        ResultsScreen.instance.writeSave(data);

        Game.store.saveToSlot(0);

        data = Game.store.getBuffer();

        FacebookClient.instance.saveState(data);

        Game.store.saveToSlot(4);
    }
}
