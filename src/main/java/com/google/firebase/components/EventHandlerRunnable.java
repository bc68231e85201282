/*
 * Packages one event delivery as a Runnable: run() casts the map entry's key to an EventHandler
 * and hands it the stored event, and the entry's value is not read.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class EventHandlerRunnable implements Runnable {

   private final Map.Entry entry;
   private final Event event;


   private EventHandlerRunnable(Map.Entry entry, Event event) {
      this.entry = entry;
      this.event = event;
   }

   public static Runnable create(Map.Entry entry, Event event) {
      return new EventHandlerRunnable(entry, event);
   }

   @Override
   public void run() {
      ((EventHandler) this.entry.getKey()).handle(this.event);
   }
}
