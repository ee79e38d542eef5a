package app.game;

public final class OptionsScreen extends OptionMenu {

    public OptionsScreen(SceneCanvas canvas, int headingIndex) {
        super(canvas, 27);
        SaveData.getInstance(); // load save data
        initButtons();
    }

    public final void load() {
        super.load();
    }

    public final void release() {
        super.release();
    }

    private void initButtons() {
        // The first label is offset by the current sound mode, so the button text follows the mode;
        // rebuilt after every change.
        int[] labels = { 32 + Assets.getSoundMode(), 28, 4 };
        items = new int[labels.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = labels[i];
        }
    }

    protected final void onSelect(int itemIndex) {
        if (itemIndex == 0) {
            // Sound mode cycles 0, 1, 2, then back to 0.
            Assets.setSoundMode((Assets.getSoundMode() + 1) % 3);
            initButtons();
            SaveData.getInstance().save();
            // Mode 0 selects track -1 and any other mode selects track 1.
            Assets.selectTrack(Assets.getSoundMode() == 0 ? -1 : 1);
        } else if (itemIndex == 1) {
            Assets.reloadLanguage(Assets.getLangIndex() + 1);
            initButtons();
            SaveData.getInstance().save();
        } else {
            // The busy flag is set before saving and switching, so key input is ignored and the
            // wait icon shows meanwhile.
            canvas.setBusy(true);
            SaveData.getInstance().save();
            canvas.setScene(new MainMenu(canvas, -1, 2));
            canvas.setBusy(false);
        }
    }

    public final void onPause() {
        canvas.requestExit();
    }

    public final void onResume() {
        Assets.selectTrack(1);
    }
}
