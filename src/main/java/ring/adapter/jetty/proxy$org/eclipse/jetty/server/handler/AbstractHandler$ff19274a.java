/*
 * Makes a Jetty AbstractHandler whose overridable methods are each routed through a persistent map
 * from method-name strings to Clojure functions. Every method reads the volatile map once and
 * looks up its own name. When a function is present, it is invoked with this as the first argument
 * followed by the Java arguments, with primitives boxed on the way in and the result cast or
 * unboxed on the way out. The map is installed with __initClojureFnMappings and later merged into
 * with __updateClojureFnMappings, and one map is shared by all methods of an instance. Overloads
 * of one name (dump, getBeans, addBean) share a single key, so the mapped function must accept
 * each arity.
 */
package ring.adapter.jetty.proxy$org.eclipse.jetty.server.handler;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.component.Container;
import org.eclipse.jetty.util.component.LifeCycle;

// Each method calls the Clojure fn mapped to its name, falling back to the superclass when none is mapped.
public class AbstractHandler$ff19274a extends AbstractHandler implements IProxy {
   /**
    * Volatile so that a map written by one thread is seen by methods running on another. Each
    * method copies it into a local once, so swapping the map during a call does not change which
    * function that call uses. It stays null until __initClojureFnMappings runs.
    */
   private volatile IPersistentMap __clojureFnMap;

   /**
    * Replaces the whole map and drops any earlier entries. It must run before
    * __updateClojureFnMappings, which calls cons on the current map.
    */
   public void __initClojureFnMappings(IPersistentMap m) {
      this.__clojureFnMap = m;
   }

   public void __updateClojureFnMappings(IPersistentMap m) {
      // cons merges the entries of m into the current map, and m wins on shared keys: {"handle"
      // f1} merged with {"handle" f2, "doStart" g} gives {"handle" f2, "doStart" g}. The merged
      // map is assigned back in a single write.
      this.__clojureFnMap = (IPersistentMap)this.__clojureFnMap.cons(m);
   }

   public IPersistentMap __getClojureFnMappings() {
      // Returns the current map. Because it is persistent, later init or update calls do not
      // change a map that was already returned.
      return this.__clojureFnMap;
   }

   public boolean isStarted() {
      // A key missing from the map yields null here, which selects the superclass path. Keys are
      // the exact Java method names as strings.
      IFn f = (IFn)RT.get(this.__clojureFnMap, "isStarted");
      // The mapped function must return a java.lang.Boolean: nil fails on booleanValue and any
      // other type fails the cast. The same holds for every boolean method below.
      return f != null?((Boolean)f.invoke(this)).booleanValue():super.isStarted();
   }

   public Collection getBeans() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "getBeans");
      // This key is shared with getBeans(Class), so one function is called with either just this
      // or this plus the class.
      return f != null?(Collection)f.invoke(this):super.getBeans();
   }

   public boolean isRunning() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "isRunning");
      return f != null?((Boolean)f.invoke(this)).booleanValue():super.isRunning();
   }

   public void setServer(Server server) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "setServer");
      if(f != null) {
         f.invoke(this, server);
      } else {
         super.setServer(server);
      }

   }

   public Object clone() throws CloneNotSupportedException {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "clone");
      // Whatever the function returns is passed back uncast, unlike most methods here.
      return f != null?f.invoke(this):super.clone();
   }

   public void setStopTimeout(long stopTimeout) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "setStopTimeout");
      if(f != null) {
         // Numbers.num boxes the long so that the Clojure function receives a number object rather
         // than a primitive.
         f.invoke(this, Numbers.num(stopTimeout));
      } else {
         super.setStopTimeout(stopTimeout);
      }

   }

   public void doStart() throws Exception {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "doStart");
      // A mapped function replaces super.doStart entirely, so the superclass start logic runs only
      // if the function calls it. The same holds for doStop and every other mapped method.
      if(f != null) {
         f.invoke(this);
      } else {
         super.doStart();
      }

   }

   public boolean addBean(Object bean) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "addBean");
      return f != null?((Boolean)f.invoke(this, bean)).booleanValue():super.addBean(bean);
   }

   public void unmanage(Object bean) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "unmanage");
      if(f != null) {
         f.invoke(this, bean);
      } else {
         super.unmanage(bean);
      }

   }

   public boolean removeBean(Object bean) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "removeBean");
      return f != null?((Boolean)f.invoke(this, bean)).booleanValue():super.removeBean(bean);
   }

   public void start(LifeCycle lifeCycle) throws Exception {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "start");
      if(f != null) {
         f.invoke(this, lifeCycle);
      } else {
         super.start(lifeCycle);
      }

   }

   public boolean isStarting() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "isStarting");
      return f != null?((Boolean)f.invoke(this)).booleanValue():super.isStarting();
   }

   public void doStop() throws Exception {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "doStop");
      if(f != null) {
         f.invoke(this);
      } else {
         super.doStop();
      }

   }

   public boolean isStopped() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "isStopped");
      return f != null?((Boolean)f.invoke(this)).booleanValue():super.isStopped();
   }

   public int hashCode() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "hashCode");
      // Any Number is accepted and narrowed with intValue, so a Long 4294967297 becomes 1. If
      // hashCode is mapped, equals should be mapped consistently, since each one falls back to the
      // superclass on its own.
      return f != null?((Number)f.invoke(this)).intValue():super.hashCode();
   }

   public void removeLifeCycleListener(LifeCycle.Listener listener) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "removeLifeCycleListener");
      if(f != null) {
         f.invoke(this, listener);
      } else {
         super.removeLifeCycleListener(listener);
      }

   }

   public void stop(LifeCycle lifeCycle) throws Exception {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "stop");
      if(f != null) {
         f.invoke(this, lifeCycle);
      } else {
         super.stop(lifeCycle);
      }

   }

   public void addManaged(LifeCycle lifeCycle) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "addManaged");
      if(f != null) {
         f.invoke(this, lifeCycle);
      } else {
         super.addManaged(lifeCycle);
      }

   }

   public long getStopTimeout() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "getStopTimeout");
      // Any Number works here; an Integer 5000 becomes 5000L through longValue.
      return f != null?((Number)f.invoke(this)).longValue():super.getStopTimeout();
   }

   public void dump(Appendable out, String indent) throws IOException {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dump");
      if(f != null) {
         // All three dump overloads look up the same key, so the function is called with one, two
         // or three arguments and must branch on arity. dump() also expects a String back.
         f.invoke(this, out, indent);
      } else {
         super.dump(out, indent);
      }

   }

   public boolean equals(Object other) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "equals");
      return f != null?((Boolean)f.invoke(this, other)).booleanValue():super.equals(other);
   }

   public boolean isFailed() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "isFailed");
      return f != null?((Boolean)f.invoke(this)).booleanValue():super.isFailed();
   }

   public void dump(Appendable out) throws IOException {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dump");
      if(f != null) {
         f.invoke(this, out);
      } else {
         super.dump(out);
      }

   }

   public void dumpStdErr() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dumpStdErr");
      if(f != null) {
         f.invoke(this);
      } else {
         super.dumpStdErr();
      }

   }

   public void addLifeCycleListener(LifeCycle.Listener listener) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "addLifeCycleListener");
      if(f != null) {
         f.invoke(this, listener);
      } else {
         super.addLifeCycleListener(listener);
      }

   }

   public void removeEventListener(Container.Listener listener) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "removeEventListener");
      if(f != null) {
         f.invoke(this, listener);
      } else {
         super.removeEventListener(listener);
      }

   }

   public boolean contains(Object bean) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "contains");
      return f != null?((Boolean)f.invoke(this, bean)).booleanValue():super.contains(bean);
   }

   public void destroy() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "destroy");
      if(f != null) {
         f.invoke(this);
      } else {
         super.destroy();
      }

   }

   public String dump() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dump");
      return f != null?(String)f.invoke(this):super.dump();
   }

   public void addEventListener(Container.Listener listener) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "addEventListener");
      if(f != null) {
         f.invoke(this, listener);
      } else {
         super.addEventListener(listener);
      }

   }

   public void manage(Object bean) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "manage");
      if(f != null) {
         f.invoke(this, bean);
      } else {
         super.manage(bean);
      }

   }

   public void updateBean(Object oldBean, Object newBean) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "updateBean");
      if(f != null) {
         f.invoke(this, oldBean, newBean);
      } else {
         super.updateBean(oldBean, newBean);
      }

   }

   public void removeBeans() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "removeBeans");
      if(f != null) {
         f.invoke(this);
      } else {
         super.removeBeans();
      }

   }

   public void dumpBeans(Appendable out, String indent, Collection[] collections) throws IOException {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dumpBeans");
      if(f != null) {
         // The collections array is passed as a single Java array argument, not spread into
         // separate arguments.
         f.invoke(this, out, indent, collections);
      } else {
         super.dumpBeans(out, indent, collections);
      }

   }

   public Collection getBeans(Class clazz) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "getBeans");
      return f != null?(Collection)f.invoke(this, clazz):super.getBeans(clazz);
   }

   public void setBeans(Collection beans) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "setBeans");
      if(f != null) {
         f.invoke(this, beans);
      } else {
         super.setBeans(beans);
      }

   }

   public void updateBeans(Object[] oldBeans, Object[] newBeans) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "updateBeans");
      if(f != null) {
         f.invoke(this, oldBeans, newBeans);
      } else {
         super.updateBeans(oldBeans, newBeans);
      }

   }

   public void dumpThis(Appendable out) throws IOException {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dumpThis");
      if(f != null) {
         f.invoke(this, out);
      } else {
         super.dumpThis(out);
      }

   }

   public boolean isManaged(Object bean) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "isManaged");
      return f != null?((Boolean)f.invoke(this, bean)).booleanValue():super.isManaged(bean);
   }

   public boolean addBean(Object bean, boolean managed) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "addBean");
      // Passes the canonical Boolean.TRUE or Boolean.FALSE so that Clojure truthiness works,
      // because Clojure conditionals treat only the Boolean.FALSE instance as false.
      return f != null?((Boolean)f.invoke(this, bean, managed?Boolean.TRUE:Boolean.FALSE)).booleanValue():super.addBean(bean, managed);
   }

   public Server getServer() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "getServer");
      return f != null?(Server)f.invoke(this):super.getServer();
   }

   public boolean isStopping() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "isStopping");
      return f != null?((Boolean)f.invoke(this)).booleanValue():super.isStopping();
   }

   public String toString() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "toString");
      // A mapped toString must return a String or nil; any other value fails the cast.
      return f != null?(String)f.invoke(this):super.toString();
   }

   public String getState() {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "getState");
      return f != null?(String)f.invoke(this):super.getState();
   }

   public Object getBean(Class clazz) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "getBean");
      return f != null?f.invoke(this, clazz):super.getBean(clazz);
   }

   /**
    * Receives each request Jetty routes to this handler. The function gets this, the target
    * string, the base Request, and the servlet request and response.
    */
   public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "handle");
      if(f != null) {
         f.invoke(this, target, baseRequest, request, response);
      } else {
         // AbstractHandler gives handle no body to fall back on, so without a mapped function
         // every request that reaches here fails with this exception naming the method.
         throw new UnsupportedOperationException("handle");
      }
   }
}
