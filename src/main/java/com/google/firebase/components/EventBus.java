package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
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
 * executor. Events published before enablePublishingAndFlushPending() runs are held back and sent
 * by it.
 */
class EventBus implements Publisher, Subscriber {

   private final Executor defaultExecutor;
   /**
    * The outer map is a plain HashMap guarded by this. The inner maps are concurrent so publish
    * can walk them outside the lock.
    */
   private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
   // Holds events published before enablePublishingAndFlushPending() is called; null once they
   // have been flushed.
   private Queue<Event<?>> pendingEvents = new ArrayDeque<>();


   EventBus(Executor defaultExecutor) {
      this.defaultExecutor = defaultExecutor;
   }

   @Override
   public void publish(Event<?> event) {
      // A null event throws NullPointerException before anything is queued.
      Preconditions.checkNotNull(event);
      synchronized (this) {
         // The null check and the add share the lock with enablePublishingAndFlushPending(), so an
         // event is either queued before it takes the queue or dispatched directly.
         if (this.pendingEvents != null) {
            this.pendingEvents.add(event);
            return;
         }
      }
      // Handlers are dispatched outside the lock. The set is a live view of a ConcurrentHashMap,
      // so subscribe or unsubscribe during this loop does not throw.
      for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
         // One runnable per handler per event. Handlers on different executors may run in any
         // order.
         entry.getValue().execute(EventHandlerRunnable.create(entry, event));
      }
   }

   /**
    * Lookup is by exact class, so handlers for a supertype are not called. A type with no handlers
    * yields an empty set.
    */
   private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
      Map<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
      if (handlers == null) {
         return Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet();
      }
      return handlers.entrySet();
   }

   // Publishes the queued events and stops queueing further ones.
   void enablePublishingAndFlushPending() {
      Queue<Event<?>> pending;
      synchronized (this) {
         if (this.pendingEvents != null) {
            pending = this.pendingEvents;
            // Later publish calls dispatch directly. A second call finds null and does nothing.
            this.pendingEvents = null;
         } else {
            pending = null;
         }
      }
      if (pending != null) {
         // These go through publish, which now dispatches directly because pendingEvents is null.
         // They keep their queued order, though another thread's publish may come in between.
         for (Event<?> event : pending) {
            publish(event);
         }
      }
   }

   @Override
   @SuppressWarnings("unchecked")
   public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
      // Null arguments throw NullPointerException.
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(executor);
      // A type's inner map is made on its first subscription.
      if (!this.handlerMap.containsKey(type)) {
         this.handlerMap.put(type, new ConcurrentHashMap<>());
      }

      // Subscribing the same handler again replaces its executor rather than adding a second
      // entry.
      this.handlerMap.get(type).put((EventHandler<Object>) handler, executor);
   }

   @Override
   public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
      this.subscribe(type, this.defaultExecutor, handler);
   }

   @Override
   public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handler);
      if (this.handlerMap.containsKey(type)) {
         ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(type);
         // Removing a handler that was never subscribed does nothing.
         handlers.remove(handler);
         // Dropping the empty map makes getHandlers return the empty set. A publish already
         // walking the old set finishes on it.
         if (handlers.isEmpty()) {
            this.handlerMap.remove(type);
         }
      }
   }
}
