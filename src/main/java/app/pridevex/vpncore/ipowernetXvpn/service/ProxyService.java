/*
 * Runs a local proxy listener as a foreground service. Each start command reads a port from the
 * intent, posts the ongoing notification, then calls startServer, which replaces any running
 * ServerThread. That thread binds a ServerSocket on the port and hands every accepted connection
 * to its own HttpProxyThread. Stopping goes through the thread's interrupt, which also closes the
 * socket so the accept loop ends. The static running flag is set on start and cleared in onDestroy
 * or when the socket cannot be opened.
 */
package app.pridevex.vpncore.ipowernetXvpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import app.pridevex.vpncore.ipowernetXvpn.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.HttpProxyThread;
import androidx.core.app.NotificationCompat;
import unnamed.DrawableIds;
import unnamed.NotificationSetup;
import unnamed.StringDecoder;

public class ProxyService extends Service {

    public final String cn = StringDecoder.decode("", "");

    public int port;
    /**
     * Shared by all instances; true from startServer until onDestroy, or until a ServerThread
     * fails to open its socket.
     */
    public static boolean running=false;
    public ServerThread thread;


    public final void startServer() {
        // Interrupting the old thread closes its socket right here on the caller's thread, before
        // the replacement is created and binds.
        if (thread != null) thread.interrupt();
         thread = new ServerThread(port);
        thread.setDaemon(true);
        running = true;
        thread.start();
    }
    public final void stopServer() {
       thread.interrupt();
    }

    public class ServerThread extends Thread {
        public final int port;

        public ServerThread(int port) {
            this.port = port;
        }

        // The listening socket: closing it is what ends a blocked accept() when the server stops.
        public volatile ServerSocket server;

        @Override
        public void interrupt() {
            super.interrupt();
            try {
                // close() runs on whichever thread calls interrupt(), so the port is released
                // before interrupt() returns; an IOException from close is ignored.
                if (server != null) server.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            // The socket is also stored in server so interrupt() can reach it, and
            // try-with-resources closes it on any exit.
            try (ServerSocket s = server = new ServerSocket(port)) {

                while (true) {
                    // interrupted() clears the flag as it reads it, and it is checked only between
                    // accepted connections.
                    if(interrupted())
                        break;
                    Socket client = s.accept();
                    System.out.println(StringDecoder.decode("", ""));

                    // Each client gets its own thread so the loop goes straight back to accept().
                    HttpProxyThread clientThread = new HttpProxyThread(client);
                    clientThread.start();
                }
            } catch (IOException e) {
                // server is still null only when the ServerSocket constructor threw, for example
                // because the port is taken, so only a failed bind clears running here.
                if (server == null) running = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // stopServer runs on a separate thread; running is cleared at once without waiting for it.
        new Thread(this::stopServer).start();
        running = false;
        super.onDestroy();
        StringDecoder.decode("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

         // A null intent or a missing extra both give port 8080.
         this.port = intent != null ? intent.getIntExtra(StringDecoder.decode("", ""), 8080) : 8080;

        Intent notificationIntent = new Intent(this, wifiTethering.class);

        int flags2 = 0;
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there;
        // older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags2 |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags2);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSetup.init();
            NotificationChannel serviceChannel = new NotificationChannel(this.getPackageName(), StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_NONE);
            serviceChannel.setLightColor(Color.BLUE);
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
            manager.createNotificationChannel(serviceChannel);
        }
        Notification notification = new NotificationCompat.Builder(this,getPackageName())
                .setOngoing(true)
                .setSmallIcon(DrawableIds.ic_notification)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(StringDecoder.decode("", ""))
                .setContentIntent(pendingIntent)
                .build();
        startForeground(1, notification);

        startServer();

        // The Service default is START_STICKY on current targets, under which the system may
        // restart the service with a null intent, the case handled at the top.
        return super.onStartCommand(intent, flags, startId);

    }
}
