package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

/**
 * Calls the entry's handler with the event. publish hands it to the executor stored in that entry.
 */
final class j implements Runnable {

   private final Map.Entry a;
   private final Event b;


   private j(Map.Entry entry, Event event) {
      this.a = entry;
      this.b = event;
   }

   public static Runnable a(Map.Entry entry, Event event) {
      return new j(entry, event);
   }

   @Override
   public void run() {
      ((EventHandler) this.a.getKey()).handle(this.b);
   }
}
