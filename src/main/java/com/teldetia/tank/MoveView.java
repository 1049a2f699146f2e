/*
 * Turns touches on one on-screen button into held key codes in the static FireEnginePlayer set.
 * The constructor picks the button kind and its idle image. onMouseDown adds that kind's code and
 * swaps to the pressed image, and onMouseUp removes codes and restores the idle image. Both
 * handlers depend on the inherited clickDown flag, so a press is handled once and a release only
 * acts after a press. Direction codes exclude each other, while the fire code is tracked
 * separately.
 */
package com.teldetia.tank;

import android.content.Context;

import com.junction.fire.engine.FireEnginePlayer;

/**
 * Each instance is one button, and its kind decides both its images and the engine code it holds.
 */
public class MoveView extends VirtualKeyBoard {
    /**
     * Kind values passed as key_type: MOVE_FORWARD maps to code 14 and the right images, MOVE_BACK
     * to 13 and left, MOVE_UP to 11 and top, MOVE_DOWN to 12 and bottom, FIRE to 21.
     */
    public static final int MOVE_FORWARD = 1;
    public static final int MOVE_BACK = 2;
    public static final int MOVE_UP = 3;
    public static final int MOVE_DOWN = 4;
    public static final int FIRE = 5;

    /**
     * A key_type outside 1..5 leaves the view without a background, and both touch handlers then
     * change no engine codes.
     */
    public MoveView(Context context, int key_type) {
        super(context);
        mKeyTtype = key_type;
        if (mKeyTtype == MOVE_FORWARD) {
            this.setBackgroundResource(R.drawable.right);
        } else if (mKeyTtype == MOVE_BACK) {
            this.setBackgroundResource(R.drawable.left);
        } else if (mKeyTtype == MOVE_UP) {
            this.setBackgroundResource(R.drawable.top);
        } else if (mKeyTtype == MOVE_DOWN) {
            this.setBackgroundResource(R.drawable.buttom);
        } else if (mKeyTtype == FIRE) {
            this.setBackgroundResource(R.drawable.fire);
        }
    }

    @Override
    protected void onMouseDown(float xPosition, float yPosition) {
        // A second down event while clickDown is still set is ignored, so a held finger does not
        // repeat the add and the image swap.
        if (clickDown == false) {
            super.onMouseDown(xPosition, yPosition);
        } else {
            return;
        }

        // Engine key codes: 11..14 are the four directions, 21 is fire
        if (mKeyTtype == MOVE_FORWARD) {
            // The other three direction codes are cleared before this one is added, so at most one
            // direction is ever in the set; pressing right while up is held removes 11 and adds
            // 14.
            if (FireEnginePlayer.contains(11)) {
                FireEnginePlayer.removeInt(11);
            }
            if (FireEnginePlayer.contains(12)) {
                FireEnginePlayer.removeInt(12);
            }
            if (FireEnginePlayer.contains(13)) {
                FireEnginePlayer.removeInt(13);
            }
            // The contains check keeps the code from being added twice.
            if (!FireEnginePlayer.contains(14)) {
                FireEnginePlayer.add(14);
            }
            this.setBackgroundResource(R.drawable.right_press);
        } else if (mKeyTtype == MOVE_BACK) {
            if (FireEnginePlayer.contains(11)) {
                FireEnginePlayer.removeInt(11);
            }
            if (FireEnginePlayer.contains(12)) {
                FireEnginePlayer.removeInt(12);
            }
            if (FireEnginePlayer.contains(14)) {
                FireEnginePlayer.removeInt(14);
            }
            if (!FireEnginePlayer.contains(13)) {
                FireEnginePlayer.add(13);
            }
            this.setBackgroundResource(R.drawable.left_press);
        } else if (mKeyTtype == MOVE_UP) {

            if (FireEnginePlayer.contains(12)) {
                FireEnginePlayer.removeInt(12);
            }
            if (FireEnginePlayer.contains(13)) {
                FireEnginePlayer.removeInt(13);
            }
            if (FireEnginePlayer.contains(14)) {
                FireEnginePlayer.removeInt(14);
            }
            if (!FireEnginePlayer.contains(11)) {
                FireEnginePlayer.add(11);
            }
            this.setBackgroundResource(R.drawable.top_press);
        } else if (mKeyTtype == MOVE_DOWN) {
            if (FireEnginePlayer.contains(11)) {
                FireEnginePlayer.removeInt(11);
            }
            if (FireEnginePlayer.contains(13)) {
                FireEnginePlayer.removeInt(13);
            }
            if (FireEnginePlayer.contains(14)) {
                FireEnginePlayer.removeInt(14);
            }
            if (!FireEnginePlayer.contains(12)) {
                FireEnginePlayer.add(12);
            }
            this.setBackgroundResource(R.drawable.buttom_press);
        } else if (mKeyTtype == FIRE) {
            // Fire touches no direction codes, so 21 can sit in the set together with one
            // direction and both are held at once.
            if (!FireEnginePlayer.contains(21)) {
                FireEnginePlayer.add(21);
            }
            this.setBackgroundResource(R.drawable.fire_press);
        }
    }

    @Override
    protected void onMouseUp(float xPosition, float yPosition) {
        // Without a matching down the release does nothing, not even the super call.
        if (clickDown) {
            // Each direction button clears all four direction codes on release, not only its own,
            // so letting go of any arrow drops whichever direction is held.
            if (mKeyTtype == MOVE_FORWARD) {
                this.setBackgroundResource(R.drawable.right);
                if (FireEnginePlayer.contains(11)) {
                    FireEnginePlayer.removeInt(11);
                }
                if (FireEnginePlayer.contains(12)) {
                    FireEnginePlayer.removeInt(12);
                }
                if (FireEnginePlayer.contains(13)) {
                    FireEnginePlayer.removeInt(13);
                }
                if (FireEnginePlayer.contains(14)) {
                    FireEnginePlayer.removeInt(14);
                }
            } else if (mKeyTtype == MOVE_BACK) {
                this.setBackgroundResource(R.drawable.left);

                if (FireEnginePlayer.contains(11)) {
                    FireEnginePlayer.removeInt(11);
                }
                if (FireEnginePlayer.contains(12)) {
                    FireEnginePlayer.removeInt(12);
                }
                if (FireEnginePlayer.contains(13)) {
                    FireEnginePlayer.removeInt(13);
                }
                if (FireEnginePlayer.contains(14)) {
                    FireEnginePlayer.removeInt(14);
                }
            } else if (mKeyTtype == MOVE_UP) {
                this.setBackgroundResource(R.drawable.top);
                if (FireEnginePlayer.contains(11)) {
                    FireEnginePlayer.removeInt(11);
                }
                if (FireEnginePlayer.contains(12)) {
                    FireEnginePlayer.removeInt(12);
                }
                if (FireEnginePlayer.contains(13)) {
                    FireEnginePlayer.removeInt(13);
                }
                if (FireEnginePlayer.contains(14)) {
                    FireEnginePlayer.removeInt(14);
                }
            } else if (mKeyTtype == MOVE_DOWN) {
                this.setBackgroundResource(R.drawable.buttom);
                if (FireEnginePlayer.contains(11)) {
                    FireEnginePlayer.removeInt(11);
                }
                if (FireEnginePlayer.contains(12)) {
                    FireEnginePlayer.removeInt(12);
                }
                if (FireEnginePlayer.contains(13)) {
                    FireEnginePlayer.removeInt(13);
                }
                if (FireEnginePlayer.contains(14)) {
                    FireEnginePlayer.removeInt(14);
                }
            } else if (mKeyTtype == FIRE) {
                this.setBackgroundResource(R.drawable.fire);
                // Releasing fire removes only 21 and leaves any held direction in place.
                if (FireEnginePlayer.contains(21)) {
                    FireEnginePlayer.removeInt(21);
                }
            }
            // This call sits inside the clickDown branch, after the image and codes are reset, so
            // the base release logic runs once per handled press.
            super.onMouseUp(xPosition, yPosition);
        }
    }
}
