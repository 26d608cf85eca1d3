(ns ring.adapter.jetty
  "Serves a handler fn with Jetty, through a proxy of Jetty's AbstractHandler."
  (:import (org.eclipse.jetty.server Request Server)
           (org.eclipse.jetty.server.handler AbstractHandler)))

(defn proxy-handler
  "Returns a Jetty handler whose handle method calls (handler request response)
  with the servlet request and response, then marks the request handled."
  [handler]
  (proxy [AbstractHandler] []
    (handle [target ^Request base-request request response]
      (handler request response)
      (.setHandled base-request true))))

(defn run-jetty
  "Starts a Jetty server on port whose handler calls handler, a fn of the
  servlet request and response. Returns the started Server."
  [handler port]
  (doto (Server. (int port))
    (.setHandler (proxy-handler handler))
    (.start)))
