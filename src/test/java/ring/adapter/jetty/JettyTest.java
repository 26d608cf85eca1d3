/*
 * Tests that the Jetty handler built by ring.adapter.jetty's proxy-handler acts as a Jetty
 * AbstractHandler whose methods run through its proxy fn map. Each test wraps HELLO in a handler,
 * either directly or through run-jetty, and then drives it over HTTP or through Jetty lifecycle
 * and bean calls. Tests then swap method fns with init-proxy or update-proxy, using recorder fns
 * that log into calls. JUnit makes a new instance for each test, so calls starts empty every time.
 */
package ring.adapter.jetty;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.PersistentHashMap;
import clojure.lang.RT;
import clojure.lang.RestFn;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.junit.Test;

import ring.adapter.jetty.proxy$org.eclipse.jetty.server.handler.AbstractHandler$ff19274a;

public class JettyTest {
   static { Clojure.var("clojure.core", "require").invoke(Clojure.read("ring.adapter.jetty")); }

   private static final IFn EVAL = Clojure.var("clojure.core", "eval");
   private static final IFn INIT_PROXY = Clojure.var("clojure.core", "init-proxy");
   private static final IFn UPDATE_PROXY = Clojure.var("clojure.core", "update-proxy");
   private static final IFn PROXY_MAPPINGS = Clojure.var("clojure.core", "proxy-mappings");
   /**
    * Ring-style fn given the servlet request and response; a request for /y/z writes "Hello /y/z".
    */
   private static final Object HELLO =
      EVAL.invoke(Clojure.read("(fn [req resp] (.write (.getWriter resp) (str \"Hello \" (.getRequestURI req))))"));

   /**
    * Each entry is a seq of the recorded method name followed by its arguments, in call order.
    */
   private final List<Object> calls = new ArrayList<>();

   /** A fn that records its name and the arguments after `this` in calls, and returns result. */
   private IFn recorder(final String name, final Object result) {
      return new RestFn() {
         public int getRequiredArity() { return 1; }
         // With required arity 1, the proxy's this binds to self and any further arguments arrive
         // as a seq, or null when there are none, so a no-arg call records ("doStart").
         protected Object doInvoke(Object self, Object args) { calls.add(RT.cons(name, args)); return result; }
      };
   }

   private static AbstractHandler$ff19274a handler() {
      return (AbstractHandler$ff19274a) Clojure.var("ring.adapter.jetty", "proxy-handler").invoke(HELLO);
   }

   private static String get(Server server, String path) throws IOException {
      // The server is bound to port 0, so the real port is read back from its first connector.
      int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
      // Returning the status as text lets tests assert on errors, because getInputStream throws
      // for error responses.
      if (c.getResponseCode() != 200) return "status " + c.getResponseCode();
      // The \A delimiter makes the whole body a single token.
      try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) { return s.useDelimiter("\\A").next(); }
   }

   @Test public void servesRequestsThroughTheProxyClass() throws Exception {
      Server server = (Server) Clojure.var("ring.adapter.jetty", "run-jetty").invoke(HELLO, 0);
      try {
         assertSame(AbstractHandler$ff19274a.class, server.getHandler().getClass());
         assertEquals("Hello /x", get(server, "/x"));
         assertEquals("Hello /y/z", get(server, "/y/z"));

         // An empty map removes every method fn, so handle now throws
         // UnsupportedOperationException, which Jetty reports as status 500.
         INIT_PROXY.invoke(server.getHandler(), PersistentHashMap.EMPTY);
         assertEquals("status 500", get(server, "/x"));
         try {
            ((AbstractHandler$ff19274a) server.getHandler()).handle("/x", null, null, null);
            fail();
         } catch (UnsupportedOperationException e) {
            assertEquals("handle", e.getMessage());
         }
      } finally {
         // Stopping in finally frees the port even when an assertion fails.
         server.stop();
      }
   }

   @Test public void startsAndStopsWithItsServer() throws Exception {
      AbstractHandler$ff19274a h = handler();
      AbstractLifeCycle child = new AbstractLifeCycle() {};
      h.addBean(child);
      Server server = new Server(0);
      server.setHandler(h);
      server.start();
      assertEquals("STARTED", h.getState());
      assertTrue(child.isStarted());
      server.stop();
      assertEquals("STOPPED", h.getState());
      assertTrue(child.isStopped());

      // The replacement fns don't start or stop the handler's beans, so the child stays stopped
      // after the restart.
      UPDATE_PROXY.invoke(h, RT.map("doStart", recorder("doStart", null), "doStop", recorder("doStop", null)));
      server.start();
      assertTrue(child.isStopped());
      server.stop();
      assertEquals(asList(asList("doStart"), asList("doStop")), calls);
   }

   @Test public void holdsBeansAndDumpsItsState() throws Exception {
      AbstractHandler$ff19274a h = handler();
      Server server = new Server(0);
      server.setHandler(h);
      assertTrue(h.addBean("the-bean"));
      assertTrue(h.contains("the-bean"));
      assertEquals("the-bean", h.getBean(String.class));
      String dump = server.dump();
      assertTrue(dump.contains("AbstractHandler$ff19274a") && dump.contains("the-bean"));

      // Both addBean overloads go to this one fn, and only the recorded argument list differs;
      // since it stores nothing, contains later returns false.
      UPDATE_PROXY.invoke(h, RT.map("addBean", recorder("addBean", Boolean.FALSE)));
      assertFalse(h.addBean("other"));
      assertFalse(h.addBean("other", false));
      assertEquals(asList(asList("addBean", "other"), asList("addBean", "other", Boolean.FALSE)), calls);
      assertFalse(h.contains("other"));
   }

   @Test public void remapsItsFnsAtRunTime() {
      AbstractHandler$ff19274a h = handler();
      AbstractHandler$ff19274a other = handler();
      // Separate proxies compare unequal until equals is remapped.
      assertNotEquals(h, other);
      IFn hash = recorder("hashCode", 42L);
      INIT_PROXY.invoke(h, RT.map("toString", recorder("toString", "first"), "hashCode", hash));
      // init-proxy sets {toString, hashCode}, and update-proxy then merges toString and equals,
      // giving three keys with hashCode kept.
      UPDATE_PROXY.invoke(h, RT.map("toString", recorder("toString", "second"), "equals", recorder("equals", true)));
      Object mappings = PROXY_MAPPINGS.invoke(h);
      assertEquals(3, RT.count(mappings));
      assertSame(hash, RT.get(mappings, "hashCode"));
      assertEquals("second", h.toString());
      // The recorder returns Long 42, which comes back from hashCode as int 42.
      assertEquals(42, h.hashCode());
      assertTrue(h.equals(other));
      assertEquals(asList(asList("toString"), asList("hashCode"), asList("equals", other)), calls);
   }
}
