package com.google.firebase.components;

import com.google.android.gms.common.internal.r;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Publishes each event to the handlers subscribed to its exact class, each on that handler's own
 * executor. Events published before a() runs are held back and sent by a().
 */
class i implements Publisher, Subscriber {

   private final Executor c;
   private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
   // Holds events published before a() is called; null once they have been flushed.
   private Queue<Event<?>> b = new ArrayDeque<>();


   i(Executor defaultExecutor) {
      this.c = defaultExecutor;
   }

   @Override
   public void publish(Event<?> event) {
      r.a(event);
      synchronized (this) {
         // The null check and the add share the lock with a(), so an event is either queued before
         // a() takes the queue or dispatched directly.
         if (this.b != null) {
            this.b.add(event);
            return;
         }
      }
      // Handlers are dispatched outside the lock. The set is a live view of a ConcurrentHashMap,
      // so subscribe or unsubscribe during this loop does not throw.
      for (Map.Entry<EventHandler<Object>, Executor> entry : a(event)) {
         entry.getValue().execute(j.a(entry, event));
      }
   }

   /**
    * Lookup is by exact class, so handlers for a supertype are not called. A type with no handlers
    * yields an empty set.
    */
   private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(Event<?> event) {
      Map<EventHandler<Object>, Executor> handlers = this.a.get(event.getType());
      if (handlers == null) {
         return Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet();
      }
      return handlers.entrySet();
   }

   // Publishes the queued events and stops queueing further ones.
   void a() {
      Queue<Event<?>> pending;
      synchronized (this) {
         if (this.b != null) {
            pending = this.b;
            // Later publish calls dispatch directly. A second a() finds null and does nothing.
            this.b = null;
         } else {
            pending = null;
         }
      }
      if (pending != null) {
         for (Event<?> event : pending) {
            publish(event);
         }
      }
   }

   @Override
   @SuppressWarnings("unchecked")
   public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
      r.a(type);
      r.a(handler);
      r.a(executor);
      if (!this.a.containsKey(type)) {
         this.a.put(type, new ConcurrentHashMap<>());
      }

      // Subscribing the same handler again replaces its executor rather than adding a second
      // entry.
      this.a.get(type).put((EventHandler<Object>) handler, executor);
   }

   @Override
   public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
      this.subscribe(type, this.c, handler);
   }

   @Override
   public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
      r.a(type);
      r.a(handler);
      if (this.a.containsKey(type)) {
         ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.a.get(type);
         handlers.remove(handler);
         if (handlers.isEmpty()) {
            this.a.remove(type);
         }
      }
   }
}
