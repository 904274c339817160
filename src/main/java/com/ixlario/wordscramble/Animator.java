/*
 * Moves a sprite in a straight line from where it stands to a target over a set number of
 * milliseconds, timed by the wall clock. startAnimation records the start point, target and
 * duration and resets the clock. update must then be called once per frame, and each call places
 * the sprite for the time that has passed so far.
 */
package com.ixlario.wordscramble;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class Animator
{
    private float desiredX, desiredY;
    private float startX, startY;
    private long timeTracker = 0;
    private long duration;
    private long oldTime = System.currentTimeMillis();
    private Sprite sprite;

    public Animator()
    {

    }

    public Animator(Sprite sprite, float x, float y, long duration)
    {
        this.startAnimation(sprite, x, y, duration);
    }

    /**
     * Does nothing while duration is 0, as after the no-argument constructor. Once progress
     * reaches 1, each call keeps setting the sprite to the target.
     */
    public void update()
    {
        if (duration > 0)
        {
            long currentTime = System.currentTimeMillis();
            long dt = currentTime - oldTime;
            timeTracker += dt;
            oldTime = currentTime;

            // For example, 250 ms into a 1000 ms run gives progress 0.25. From progress 1 on, the
            // sprite stands at the target.
            float progress = timeTracker/(float)duration;

            if (progress < 1)
            {
//              linearly interpolate
//              x(t) = x1 (1 − t) + x2 t

                float dx = (desiredX-startX)*progress;
                float dy = (desiredY-startY)*progress;

                float currentX = startX + dx;
                float currentY = startY + dy;

                sprite.setPosition(currentX, currentY);
            }
            else
            {
                sprite.setPosition(desiredX, desiredY);
            }
        }
    }

    /**
     * Reads the start point from the sprite, so the sprite must already stand where the motion
     * should begin.
     */
    public void startAnimation(Sprite sprite, float desiredX, float desiredY, long duration)
    {
        this.desiredX = desiredX;
        this.desiredY = desiredY;

        this.duration = duration;
        this.sprite = sprite;

        this.timeTracker = 0;
        this.oldTime = System.currentTimeMillis();
        this.startX = sprite.getX();
        this.startY = sprite.getY();
    }
}
