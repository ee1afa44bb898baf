package org.gc.ar.drawer;

/* A click on the AR view */
class ClickEvent extends UIEvent {
}
