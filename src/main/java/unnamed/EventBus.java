/*
 * Process-wide message router that fans each dispatched Message out to registered observers.
 * register wraps an observer in a Subscriber, itself a MessageRouter, which holds the observer
 * weakly along with the event codes it wants. dispatchMessage puts a copy of the message into
 * every live subscriber whose codes include msg.what and drops subscribers whose observer has been
 * collected. cancelAll cancels this router and every subscriber, then forgets them all.
 */
package unnamed;

import android.log.L;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class EventBus extends MessageRouter
{

    private final HashSet<Subscriber> subscribers = new HashSet<Subscriber>();

    protected EventBus(String tag)
    {
        super(tag);
    }

    public static EventBus getInstance()
    {
        return Holder.instance;
    }

    @Override
    public void cancelAll()
    {
        super.cancelAll();
        if (!subscribers.isEmpty())
        {
            for (Subscriber subscriber : subscribers)
            {
                subscriber.cancelAll();
            }
        }
        subscribers.clear();
    }

    @Override
    protected synchronized void dispatchMessage(Message msg)
    {
        int what = msg.what;
        // An explicit iterator lets dead subscribers be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Subscriber> iterator = subscribers.iterator();
        while (iterator.hasNext())
        {
            Subscriber subscriber = iterator.next();
            if (subscriber.isAlive())
            {
                // Message.obtain(msg) gives each interested subscriber its own Message object for
                // its queue rather than the shared one.
                if (subscriber.isInterested(what))
                    subscriber.enqueue(Message.obtain(msg));
            }
            else
                iterator.remove();
        }
    }

    public synchronized void register(MessageObserver observer)
    {
        final Integer[] interest = observer.getInterest();
        if (interest == null)
        {
            L.e(tag, "register event observer for " + observer.getClass().getSimpleName() + " dismiss.");
            return;
        }

        L.i(tag, "register event observer for " + observer.getClass().getSimpleName());

        // 检查是否已经添加进subscribers, 如有, 抛出异常
        for (Subscriber subscriber : subscribers)
        {
            // Duplicates are found by identity of the observer object, not equals, so two distinct
            // observers of the same class can both register.
            if (subscriber.isObserving(observer))
                throw new IllegalArgumentException(observer.getClass().getSimpleName() + " has registered.");
        }

        subscribers.add(new Subscriber(observer, interest));
    }

    static class Subscriber extends MessageRouter
    {

        private final WeakReference<MessageObserver> observerRef;

        private final Integer[] events;

        protected Subscriber(MessageObserver observer, Integer[] events)
        {
            super(observer.getClass().getSimpleName());
            this.observerRef = new WeakReference<>(observer);
            this.events = events;
        }

        @Override
        protected void dispatchMessage(Message msg)
        {
            MessageObserver observer = observerRef.get();
            if (observer != null)
                observer.handleMsg(msg);
        }

        public boolean isInterested(int event)
        {
            // Linear scan of the codes: with events {1, 3}, event 3 returns true and event 2
            // returns false.
            if (events == null) return false;
            for (int e : events)
                if (e == event) return true;
            return false;
        }

        public boolean isObserving(MessageObserver observer)
        {
            return observerRef != null && observer == observerRef.get();
        }

        public boolean isAlive()
        {
            return observerRef != null && observerRef.get() != null;
        }

    }

    private static class Holder
    {
        /**
         * Created on the first call to getInstance, when Holder is loaded.
         */
        private static final EventBus instance = new EventBus("EventBus");
    }
}
