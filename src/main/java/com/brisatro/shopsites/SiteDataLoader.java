/*
 * Background thread that obtains a gzip-compressed site list, turns it into three shop lists and
 * installs them in the app. The data comes from the local cache file when its MD5 matches the
 * expected hash, or otherwise from the configured URL, whose bytes must match the same hash before
 * they are cached and used. The text is read with regex tag matches rather than an XML parser. The
 * favourites list is merged with the new lists under the app's pendingMap lock before the shops
 * are replaced. An ACTION_SITES_CHANGE broadcast then goes out. Any failure before that point ends
 * the thread quietly, leaving the app's data unchanged.
 */
package com.brisatro.shopsites;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

final class SiteDataLoader extends Thread {
  final ShopSitesApp app;
  /**
   * Data version that is stored into the app only after the downloaded or cached content has been
   * fully parsed.
   */
  private int version;
  private String url;
  /**
   * Expected MD5 hex of the compressed bytes; it validates both the cache file and a fresh
   * download.
   */
  private String hash;
  private String cachePath;

  SiteDataLoader(ShopSitesApp app, int version, String hash, String cachePath) {
    this.app = app;
    this.version = version;
    // The URL is read once here, so a later change to the helper's setting does not affect a
    // loader that is already built.
    this.url = app.sharedHelper.getDatUrl();
    this.hash = hash;
    this.cachePath = cachePath;
  }

  @Override
  public final void run() {
    boolean needDownload = false;
    InputStream netIn = null;
    ByteArrayOutputStream netOut = new ByteArrayOutputStream();
    ByteArrayInputStream dataIn = null;
    GZIPInputStream gzipIn = null;
    ByteArrayOutputStream textOut = new ByteArrayOutputStream();
    // One 1 KB buffer is reused by whichever read loop runs, as only one branch executes per run.
    byte[] buffer = new byte[1024];
    ArrayList b2cList = new ArrayList();
    ArrayList taobaoList = new ArrayList();
    ArrayList tmallList = new ArrayList();
    File cacheFile = new File(this.cachePath);
    String content;
    // The cached file is used only when its checksum matches the expected hash.
    if(cacheFile.exists()) {
      boolean valid = false;
      FileInputStream fileIn = null;

      try {
        fileIn = new FileInputStream(cacheFile);
        valid = ShopSitesApp.checkFileMd5(fileIn, this.hash);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          fileIn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }

      }

      if(!valid) {
        needDownload = true;
      }
    } else {
      needDownload = true;
    }

    if(!needDownload) {
      FileInputStream fileIn = null;
      try {
        fileIn = new FileInputStream(cacheFile);
        gzipIn = new GZIPInputStream(fileIn);

        int len;
        while((len = gzipIn.read(buffer)) != -1) {
          textOut.write(buffer, 0, len);
        }

        byte[] bytes = textOut.toByteArray();
        content = new String(bytes, "UTF-8");
      } catch (Exception e) {
        // A cache file that passed the checksum but cannot be decompressed ends the run without
        // falling back to a download.
        return;
      } finally {
        try {
          fileIn.close();
          textOut.close();
          gzipIn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    } else {
      byte[] data;
      try {
        HttpURLConnection connection = (HttpURLConnection)(new URL(this.url)).openConnection();
        // A server that is slow to connect (3 s) or to send (5 s) throws into the catch below and
        // ends the run with nothing applied.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        connection.connect();
        netIn = connection.getInputStream();

        int len;
        while((len = netIn.read(buffer)) != -1) {
          netOut.write(buffer, 0, len);
        }

        connection.disconnect();
        data = netOut.toByteArray();
      } catch (Exception e) {
        return;
      } finally {
        try {
          netOut.close();
          netIn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }

      }

      // The hash comparison ignores case, so an upper-case hex value still matches. Data with a
      // mismatched hash is neither cached nor parsed.
      if(!this.hash.equalsIgnoreCase(com.telbedex.base.Utils.md5Hex(data))) {
        return;
      }

      // The compressed bytes are stored, not the decoded text, so the next run's MD5 check against
      // the same hash can accept this file.
      ShopSitesApp.writeFile(this.app, cacheFile, data);

      try {
        dataIn = new ByteArrayInputStream(data);
        gzipIn = new GZIPInputStream(dataIn);

        int len;
        while((len = gzipIn.read(buffer)) != -1) {
          textOut.write(buffer, 0, len);
        }

        byte[] bytes = textOut.toByteArray();
        content = new String(bytes, "UTF-8");
      } catch (Exception e) {
        // A null content skips all parsing below, so no state changes and no broadcast is sent.
        content = null;
      } finally {
        try {
          dataIn.close();
          textOut.close();
          gzipIn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }

    if(content != null) {
      String useMobileText = com.telbedex.base.Utils.matchFirst(content, "<usemobile>(.+?)</usemobile>");
      // A missing tag defaults to mobile URLs. Otherwise only the exact text "1" enables them, so
      // "0" or "true" both give false.
      boolean useMobile = useMobileText == null?true:"1".equals(useMobileText);

      HashMap siteMap;
      try {
        String b2cText = com.telbedex.base.Utils.matchFirst(content, "<b2c>(.+?)</b2c>");
        String taobaoText = com.telbedex.base.Utils.matchFirst(content, "<taobao>(.+?)</taobao>");
        String tmallText = com.telbedex.base.Utils.matchFirst(content, "<tmall>(.+?)</tmall>");
        List b2cShops = null;
        List taobaoShops = null;
        List tmallShops = null;
        // A missing section leaves its list null and adds no entries, but the map below still gets
        // an empty list under that key.
        if(b2cText != null) {
          b2cShops = com.telbedex.base.Utils.matchAll(b2cText, "<shop>(.+?)</shop>");
        }

        if(taobaoText != null) {
          taobaoShops = com.telbedex.base.Utils.matchAll(taobaoText, "<shop>(.+?)</shop>");
        }

        if(tmallText != null) {
          tmallShops = com.telbedex.base.Utils.matchAll(tmallText, "<shop>(.+?)</shop>");
        }

        Iterator iterator;
        if(b2cShops != null) {
          iterator = b2cShops.iterator();

          while(iterator.hasNext()) {
            String shopXml = (String)iterator.next();
            // A missing or non-numeric id or sort makes parseInt throw; the catch at the end then
            // abandons the whole update, not just this shop.
            int id = Integer.parseInt(com.telbedex.base.Utils.matchFirst(shopXml, "<id>(.+?)</id>"));
            int sort = Integer.parseInt(com.telbedex.base.Utils.matchFirst(shopXml, "<sort>(.+?)</sort>"));
            String name = com.telbedex.base.Utils.matchFirst(shopXml, "<name>(.+?)</name>");
            String siteUrl = com.telbedex.base.Utils.matchFirst(shopXml, "<url>(.+?)</url>");
            String mobileUrl = com.telbedex.base.Utils.matchFirst(shopXml, "<murl>(.+?)</murl>");
            String type = com.telbedex.base.Utils.matchFirst(shopXml, "<type>(.+?)</type>");
            String desc = com.telbedex.base.Utils.matchFirst(shopXml, "<desc>(.+?)</desc>");
            // A shop needs at least one of url or murl to be listed. A shop with neither is
            // removed from the app by id instead of being added.
            if(siteUrl != null || mobileUrl != null) {
              b2cList.add(new ShopEntry(this.app, id, sort, name, siteUrl, mobileUrl, type, desc));
            } else {
              this.app.deleteShop(id);
            }
          }
        }

        if(taobaoShops != null) {
          iterator = taobaoShops.iterator();

          while(iterator.hasNext()) {
            String shopXml = (String)iterator.next();
            int id = Integer.parseInt(com.telbedex.base.Utils.matchFirst(shopXml, "<id>(.+?)</id>"));
            int sort = Integer.parseInt(com.telbedex.base.Utils.matchFirst(shopXml, "<sort>(.+?)</sort>"));
            String name = com.telbedex.base.Utils.matchFirst(shopXml, "<name>(.+?)</name>");
            String siteUrl = com.telbedex.base.Utils.matchFirst(shopXml, "<url>(.+?)</url>");
            String mobileUrl = com.telbedex.base.Utils.matchFirst(shopXml, "<murl>(.+?)</murl>");
            String type = com.telbedex.base.Utils.matchFirst(shopXml, "<type>(.+?)</type>");
            String desc = com.telbedex.base.Utils.matchFirst(shopXml, "<desc>(.+?)</desc>");
            // Unlike b2c entries, taobao and tmall entries also need a numeric sid, with the same
            // abort-on-failure effect.
            int sid = Integer.parseInt(com.telbedex.base.Utils.matchFirst(shopXml, "<sid>(.+?)</sid>"));
            String itemScore = com.telbedex.base.Utils.matchFirst(shopXml, "<iscore>(.+?)</iscore>");
            String serviceScore = com.telbedex.base.Utils.matchFirst(shopXml, "<sscore>(.+?)</sscore>");
            String deliveryScore = com.telbedex.base.Utils.matchFirst(shopXml, "<dscore>(.+?)</dscore>");
            String seller = com.telbedex.base.Utils.matchFirst(shopXml, "<seller>(.+?)</seller>");
            String credit = com.telbedex.base.Utils.matchFirst(shopXml, "<credit>(.+?)</credit>");
            if(siteUrl != null || mobileUrl != null) {
              taobaoList.add(new ShopEntry(this.app, id, sort, name, siteUrl, mobileUrl, type, desc, sid, itemScore, serviceScore, deliveryScore, seller, credit));
            } else {
              this.app.deleteShop(id);
            }
          }
        }

        if(tmallShops != null) {
          iterator = tmallShops.iterator();

          while(iterator.hasNext()) {
            String shopXml = (String)iterator.next();
            int id = Integer.parseInt(com.telbedex.base.Utils.matchFirst(shopXml, "<id>(.+?)</id>"));
            int sort = Integer.parseInt(com.telbedex.base.Utils.matchFirst(shopXml, "<sort>(.+?)</sort>"));
            String name = com.telbedex.base.Utils.matchFirst(shopXml, "<name>(.+?)</name>");
            String siteUrl = com.telbedex.base.Utils.matchFirst(shopXml, "<url>(.+?)</url>");
            String mobileUrl = com.telbedex.base.Utils.matchFirst(shopXml, "<murl>(.+?)</murl>");
            String type = com.telbedex.base.Utils.matchFirst(shopXml, "<type>(.+?)</type>");
            String desc = com.telbedex.base.Utils.matchFirst(shopXml, "<desc>(.+?)</desc>");
            int sid = Integer.parseInt(com.telbedex.base.Utils.matchFirst(shopXml, "<sid>(.+?)</sid>"));
            String itemScore = com.telbedex.base.Utils.matchFirst(shopXml, "<iscore>(.+?)</iscore>");
            String serviceScore = com.telbedex.base.Utils.matchFirst(shopXml, "<sscore>(.+?)</sscore>");
            String deliveryScore = com.telbedex.base.Utils.matchFirst(shopXml, "<dscore>(.+?)</dscore>");
            String seller = com.telbedex.base.Utils.matchFirst(shopXml, "<seller>(.+?)</seller>");
            String credit = com.telbedex.base.Utils.matchFirst(shopXml, "<credit>(.+?)</credit>");
            if(siteUrl != null || mobileUrl != null) {
              tmallList.add(new ShopEntry(this.app, id, sort, name, siteUrl, mobileUrl, type, desc, sid, itemScore, serviceScore, deliveryScore, seller, credit));
            } else {
              this.app.deleteShop(id);
            }
          }
        }

        // The map is built only after all three sections parsed without error, under the keys
        // "b2c", "taobao" and "tmall".
        siteMap = new HashMap();
        siteMap.put("b2c", b2cList);
        siteMap.put("taobao", taobaoList);
        siteMap.put("tmall", tmallList);
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }

      ArrayList favorList;
      // Copies the favourites under the pendingMap lock, so the merge works on a snapshot and not
      // on the live list; the lock is held until the lists are replaced and saved, so the start's
      // reloadAndNotify cannot come between the copy and the replacement and wipe the new lists.
      synchronized(this.app.pendingMap) {
        favorList = new ArrayList((Collection)this.app.pendingMap.get("favor"));

        // The merge sees the freshly parsed lists, and the resulting favourites replace the old
        // "favor" entry in the same map.
        ShopSitesApp.mergeShopInfo(favorList, siteMap);
        siteMap.put("favor", favorList);
        // The version and mobile flag are set inside the lock together with the lists, so readers
        // holding the same lock see them change as one step.
        this.app.siteDataVersion = this.version;
        this.app.useMobile = useMobile;
        this.app.replaceShops(siteMap);
      }
      Intent intent = new Intent("com.brisatro.shopsites.ACTION_SITES_CHANGE");
      // Sent only on a successful replacement; failed runs stay silent.
      this.app.sendBroadcast(intent);
    }
  }
}
