package com.velnenex.app.common.door;

/**
 * DoorSwitch under its other name.
 */
public class DoorHelper extends DoorSwitch {
}
