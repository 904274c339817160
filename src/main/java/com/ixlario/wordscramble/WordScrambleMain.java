/*
 * Runs a libGDX word game. create sizes a rows-by-cols grid of tiles to the screen and loads the
 * fonts; render then runs every frame, reads touches, toggles tile selection and draws the grid.
 * Selected tiles are kept in touch order, which spells the current word. verifyWord checks that
 * word with the WordVerifier and scores it by summing tile points. A GameListener set before
 * create is told when the fonts are loaded and whenever a touch changes the selection.
 */
package com.ixlario.wordscramble;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

public class WordScrambleMain implements ApplicationListener
{
    /**
     * Layout sizes below are given for a 320 by 480 virtual screen and scaled to the real one.
     */
    public static final int VIRTUAL_WIDTH = 320;
    public static final int VIRTUAL_HEIGHT = 480;
    private static final boolean WITH_TILE_REPLACEMENT = true;

    public static boolean DEBUG = false;

    private SpriteBatch batch;
    private Texture tileBackground;
    private BitmapFont tileLetterFont;
    private BitmapFont tilePointValueFont;
    private WordVerifier wordVerifier;
    private float horizontalPadding = 10f;
    private float verticalPadding = 10f;
    private Tile[][] tiles;
    /**
     * Tiles in the order they were touched; this same list is handed to the listener.
     */
    private ArrayList<Tile> selectedTiles = new ArrayList<Tile>();
    private int rows, cols;
    /**
     * Lets handleTouch act once per press instead of on every frame the finger stays down.
     */
    private boolean fingerLifted = true;
    private OrthographicCamera camera;
    private boolean isGamePaused = false;
    private GameListener mGameListener;
    private float width;
    private float height;
    private ShapeRenderer debugRenderer;
    private float touchedXLoc;
    private float touchedYLoc;

    /**
     * Construct a game
     *
     */
    public WordScrambleMain(int rows, int cols)
    {
        super();
        this.rows = rows;
        this.cols = cols;
    }

    @Override
    public void create()
    {
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();

        camera = new OrthographicCamera(width, height);
        // Moves the camera centre to the screen centre, so world coordinates match pixel
        // coordinates with the origin at the bottom-left.
        camera.translate(width/2f,height/2f);
        // Scales the 10-pixel virtual paddings in place; on a 640-wide screen horizontalPadding
        // becomes 20. A second create would scale them again.
        horizontalPadding = horizontalPadding/VIRTUAL_WIDTH *width;
        verticalPadding = verticalPadding/VIRTUAL_HEIGHT * height;

        batch = new SpriteBatch();
        debugRenderer = new ShapeRenderer();

        loadAssets();
        initAndPositionTiles();
    }

    private void loadAssets()
    {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/OpenSans-Regular.ttf"));

        // add smoothing when rendering font
        int fontScaleFactor = Math.max(1, (int)(width/VIRTUAL_WIDTH));
        // The scale factor is the whole number of times the screen is wider than 320, at least 1.
        // A 720-pixel screen gives 2, so letters are generated at 50 pixels and point values at
        // 20.
        tileLetterFont = generator.generateFont(fontScaleFactor*25);
        tileLetterFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        tileLetterFont.setColor(Color.BLACK);

        tilePointValueFont = generator.generateFont(fontScaleFactor*10);
        tilePointValueFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        tilePointValueFont.setColor(Color.BLACK);

        // Both fonts are already generated, so the generator can go; the fonts themselves live
        // until dispose.
        generator.dispose();

        if (mGameListener != null) mGameListener.onGameAssetsLoaded();
    }

    /**
     * Creates every tile anew with a random letter and loads the tile texture. It runs after
     * loadAssets so each tile gets the generated fonts.
     */
    public void initAndPositionTiles()
    {
        // The first index of tiles runs along y and has rows entries. The second runs along x
        // and has cols entries.
        tiles = new Tile[rows][cols];

        // Splits the width left after the cols-1 gaps evenly: width 640, 4 columns and padding 20
        // give (640-60)/4 = 145.
        float tileWidth = (width - (horizontalPadding * (tiles[0].length - 1))) / cols;
        float tileHeight = (height - (verticalPadding * (tiles.length - 1))) / rows;

        // divide additional space into 2 to create a bit of padding between edge of display and grid
        float horizontalSpaceTaken =
                tiles[0].length * tileWidth + ((tiles[0].length-1) * horizontalPadding);
        // With those numbers, 4*145 + 3*20 is 640, so the margin comes out 0 apart from rounding;
        // Math.max stops it going negative.
        float extraHorizontalPadding = Math.max(0,(width - horizontalSpaceTaken)/2f);

        float verticalSpaceTaken = tiles.length * tileHeight + ((tiles.length-1) * verticalPadding);
        float extraVerticalPadding = Math.max(0,(height - verticalSpaceTaken)/2f);

        tileBackground = new Texture(Gdx.files.internal("data/scramble_button.png"));

        // set tile properties
        for (int i = 0; i < tiles.length; i++)
        {
            for (int j = 0; j < tiles[0].length; j++)
            {
                float horizPadding = (j == 0) ? 0 : horizontalPadding;

                float x = j * tileWidth + (j * horizPadding) + extraHorizontalPadding;
                // Row 0 sits at the bottom of the screen, since y grows upward with this camera.
                float y = i * tileHeight + (i * verticalPadding) + extraVerticalPadding;

                tiles[i][j] = new Tile(tileBackground);

                Tile tile = tiles[i][j];
                // The fonts are set before randomizeTileInfo, so the letter and value are measured
                // with them when assigned.
                tile.setLabelFont(tileLetterFont);
                tile.setPointValueFont(tilePointValueFont);
                tile.setX(x);
                tile.setY(y);
                tile.setSize(tileWidth, tileHeight);
                tile.setClickedStateColor(Color.ORANGE);
                tile.randomizeTileInfo();

                Rectangle tileBounds = new Rectangle(x, y, tileWidth, tileHeight);
                tile.setTileBounds(tileBounds);
            }
        }
    }

    @Override
    public void render()
    {
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();

        // While paused, the grid still draws but ignores touches.
        if (!isGamePaused) handleTouch();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        renderTiles();

        batch.end();

        // Drawn after batch.end so the ShapeRenderer does not run inside the SpriteBatch pass.
        if (DEBUG) displayDebug();
    }

    public void displayDebug()
    {
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);

        // draw rectangle around tiles
        for (int i = 0; i < tiles.length; i++)
        {
            for (int j = 0; j < tiles[0].length; j++)
            {
                Tile tile = tiles[i][j];
                debugRenderer.rect(tile.getTileBounds().x, tile.getTileBounds().y, tile.getTileBounds().getWidth(), tile.getTileBounds().getHeight());
            }
        }

        debugRenderer.end();
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);

        debugRenderer.circle(touchedXLoc, touchedYLoc, 15);

        debugRenderer.end();
    }

    public void renderTiles()
    {
        for (int i = 0; i < tiles.length; i++)
        {
            for (int j = 0; j < tiles[0].length; j++)
            {
                Tile tile = tiles[i][j];

                if (tile != null)
                {
                    tile.draw(batch);
                }
            }
        }
    }

    public void handleTouch()
    {
        if (Gdx.input.isTouched())
        {
            float x = Gdx.input.getX();
            // Input y counts down from the top of the screen; subtracting it from height gives the
            // bottom-up world y.
            float y = this.height - Gdx.input.getY();

            touchedXLoc = x;
            touchedYLoc = y;

            Tile touchedTile = getTileForLoc(x, y);

            if (touchedTile != null)
            {
                // Only the first frame of a press toggles, so holding a finger on a tile or
                // sliding across others changes nothing until release. A press that starts outside
                // the grid uses up the press as well.
                if (fingerLifted)
                {
                    if (touchedTile.isTileSelected())
                    {
                        touchedTile.setTileSelected(false);
                        selectedTiles.remove(touchedTile);

                        if (mGameListener != null) mGameListener.onSelectedTilesUpdate(selectedTiles);
                    }

                    else
                    {
                        touchedTile.setTileSelected(true);
                        selectedTiles.add(touchedTile);

                        if (mGameListener != null) mGameListener.onSelectedTilesUpdate(selectedTiles);
                    }
                }
            }

            fingerLifted = false;
        }

        else fingerLifted = true;
    }

    /**
     * Verify if word is found in word list
     * @return points awarded for word. -1 if not word.
     */
    public int verifyWord()
    {
        String word = getCurrentWord();
        boolean doesWordExist = wordVerifier.verifyWord(word);
        // Example: selecting C, A, T gives "CAT"; if the list holds it, the result is 3+1+1 = 5.
        // setWordVerifier must have been called first.
        return doesWordExist ? getPointsForTiles(selectedTiles) : -1;
    }

    public String getCurrentWord()
    {
        // Stays empty when nothing is selected.
        String word = "";

        for (int i = 0; i < selectedTiles.size(); i++)
        {
            word += selectedTiles.get(i).getLabel();
        }

        return word;
    }

    public void clearSelectedTiles()
    {
        // Untints each tile before the list is emptied; the listener is not called here.
        for (int i = 0; i < selectedTiles.size(); i++)
        {
            selectedTiles.get(i).setTileSelected(false);
        }

        selectedTiles.clear();
    }

    private int getPointsForTiles(ArrayList<Tile> tiles)
    {
        int pointsAwarded = 0;

        for (int i = 0; i < tiles.size(); i++)
        {
            pointsAwarded += tiles.get(i).getPointValue();
        }

        return pointsAwarded;
    }

    /**
     * Scans from the bottom row up and returns the first tile whose rectangle holds the point, or
     * null in gaps and margins.
     */
    public Tile getTileForLoc(float x, float y)
    {
        for (int i = 0; i < tiles.length; i++)
        {
            for (int j = 0; j < tiles[0].length; j++)
            {
                Tile tile = tiles[i][j];
                if (tile.getTileBounds().contains(x, y)) return tile;
            }
        }

        return null;
    }

    public WordVerifier getWordVerifier()
    {
        return wordVerifier;
    }

    public void setWordVerifier(WordVerifier wordVerifier)
    {
        this.wordVerifier = wordVerifier;
    }

    public void pauseGame()
    {
        isGamePaused = true;
    }

    public void resumeGame()
    {
        isGamePaused = false;
    }

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    /**
     * Keeps tile positions and bounds and rolls a new letter for each tile in place.
     */
    public void restart()
    {
        clearSelectedTiles();

        for (int k = 0; k < tiles.length; k++)
        {
            for (int j = 0; j < tiles[0].length; j++)
            {
                Tile checkTile = tiles[k][j];
                checkTile.randomizeTileInfo();
            }
        }
    }

    @Override
    public void dispose()
    {
        // Releases what create, loadAssets and initAndPositionTiles made.
        batch.dispose();
        tileLetterFont.dispose();
        tileBackground.dispose();
        tilePointValueFont.dispose();
        debugRenderer.dispose();
    }

    public GameListener getGameListener()
    {
        return mGameListener;
    }

    public void setGameListener(GameListener listener)
    {
        this.mGameListener = listener;
    }

    /**
     * Callbacks for the host. onSelectedTilesUpdate receives the live selection list, so its
     * contents change after the call returns.
     */
    public interface GameListener
    {
        public void onSelectedTilesUpdate(ArrayList<Tile> tiles);
        public void onGameAssetsLoaded();
    }
}
