/*
 * Opens the app's own installed package file as a zip, keeps the entries whose names pass
 * ClassEntryFilter's suffix test, and turns each kept entry's bytes into a profile through
 * OpenVPNClientBase.Companion before storing it with VpnPrefs.importProfile. loadEntries does this
 * work on the calling thread. loadEntriesAsync runs the same call in a coroutine on the IO
 * dispatcher, so its caller returns at once. Any failure closes the zip and is rethrown unchecked,
 * which stops the remaining entries.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import android.content.Context;

import app.pridevex.vpncore.ipowernetXvpn.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkClassLoader
{
    public static final ApkClassLoader INSTANCE = new ApkClassLoader();

    // Reads every matching entry of the installed APK and hands its bytes to the prefs.
    public static final void loadEntries( Context context, VpnPrefs vpnPrefs )
    {
        // Declared before the try so the catch can close the zip; it stays null if opening throws,
        // and the catch then skips closing.
        ZipFile file = null;
        try
        {
            // sourceDir is the path of the base package file installed for this app.
            String sourceDir = context.getApplicationInfo().sourceDir;
            file = new ZipFile( sourceDir );
            Enumeration enumeration = file.entries();
            // The enumeration is wrapped as a lazy sequence and filtered, so entries are tested
            // one at a time as the loop advances rather than collected first.
            for ( Iterator iterator = SequencesKt.filter( SequencesKt.asSequence( CollectionsKt.iterator( enumeration ) ), ClassEntryFilter.INSTANCE ).iterator(); iterator.hasNext(); )
            {
                ZipEntry entry = (ZipEntry) iterator.next();
                InputStream inputStream = file.getInputStream( entry );
                byte[] bytes;
                try
                {
                    bytes = ByteStreamsKt.readBytes( inputStream );
                }
                catch ( Throwable e )
                {
                    // Closes the stream with the read error attached before it propagates, so a
                    // failing close is added as suppressed instead of replacing that error.
                    try
                    {
                        throw e;
                    }
                    finally
                    {
                        CloseableKt.closeFinally( inputStream, e );
                    }
                }
                // Reached only after a successful read; with a null cause, any close exception
                // propagates on its own.
                CloseableKt.closeFinally( inputStream, null );
                // Each profile is imported before the next entry is read, so entries imported
                // before a later failure stay imported.
                vpnPrefs.importProfile( OpenVPNClientBase.Companion.parseProfile( context, bytes, OpenVPNClientBase.Companion.resolveServerName( context ) ) );
            }
            file.close();
        }
        catch ( Throwable thrown )
        {
            if ( file != null )
            {
                CloseableKt.closeFinally( file, thrown );
            }
            throw rethrow( thrown );
        }
    }

    public static final void loadEntriesAsync( Context context, VpnPrefs vpnPrefs )
    {
        // Suspend lambda that captures context and vpnPrefs. invokeSuspend calls loadEntries once
        // with no suspension point, so label never leaves zero.
        final class LoadTask extends SuspendLambda implements Function2<Object, Object, Object>
        {
            public int label;

            public LoadTask( Continuation completion )
            {
                super( 2, completion );
            }

            @Override
            public final Continuation create( Object value, Continuation completion )
            {
                return new LoadTask( completion );
            }

            @Override
            public final Object invokeSuspend( Object result )
            {
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                // A nonzero label would mean the body is being resumed after it already ran, which
                // is refused.
                if ( label != 0 )
                {
                    throw new IllegalStateException( StringDecoder.decode( "", "" ) );
                }
                // A failure passed in as the resume result is rethrown before any work is done.
                ResultKt.throwOnFailure( result );
                ApkClassLoader.loadEntries( context, vpnPrefs );
                return Unit.INSTANCE;
            }

            @Override
            public Object invoke( Object scope, Object completion )
            {
                return start( (CoroutineScope) scope, (Continuation) completion );
            }

            public final Object start( CoroutineScope scope, Continuation completion )
            {
                // Every start goes through create, so the instance given to launch is only a
                // template and each run gets its own label.
                return ( (LoadTask) create( scope, completion ) ).invokeSuspend( Unit.INSTANCE );
            }
        }
        // A new scope is built on each call and not kept, so the job cannot be cancelled through
        // this class, and errors from loadEntries go to the coroutine exception handling, not to
        // the caller.
        BuildersKt.launch( CoroutineScopeKt.CoroutineScope( Dispatchers.getIO() ), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadTask( null ) );
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        // The cast is unchecked and erased, so checked exceptions pass through without being
        // declared.
        throw (T) thrown;
    }
}
