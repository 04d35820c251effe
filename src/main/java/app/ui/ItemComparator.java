/*
 * Orders three kinds of list item by mode. The Comparator is raw, so callers must pass the element
 * type that matches the mode, or the casts throw ClassCastException. Mode 1 turns each
 * notification into a sort key, its time plus a group offset, and compares the keys ascending or
 * descending depending on the static NLService.olderFirst flag.
 */
package app.ui;

import com.meltara.notificationbutton.NLService;

import java.util.Comparator;
import java.util.Map;

/**
 * Mode 0 sorts app maps by lowercase Name, with the "all" package first. Mode 1 sorts
 * notifications. Any other mode sorts AppEntry items, pinned first.
 */
public final class ItemComparator implements Comparator {
    public final int mode;

    public ItemComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (mode) {
            case 0: {
                Map<String, Object> leftMap = (Map<String, Object>) left;
                Map<String, Object> rightMap = (Map<String, Object>) right;
                // Names are lowercased before comparing, so "apple" sorts before "Banana"; a map
                // with no Name entry throws NullPointerException here.
                String leftName = ((String) leftMap.get("Name")).toLowerCase();
                String rightName = ((String) rightMap.get("Name")).toLowerCase();
                // The all entry is checked on the left side first, so it comes back as smaller
                // before any names are compared.
                if ("com.meltara.notificationbutton.all".equals(leftMap.get("packageName"))) {
                    return -1;
                }
                if ("com.meltara.notificationbutton.all".equals(rightMap.get("packageName"))) {
                    return 1;
                } else {
                    return leftName.compareTo(rightName);
                }
            }

            case 1: {
                NotificationData info = (NotificationData) left;
                NotificationData info2 = (NotificationData) right;

                long cv = 0;
                long cv2 = 0;
                // olderFirst sorts keys ascending, so the most negative offset leads: priority
                // (−3786877822), then pinned (−3309949822), ongoing (−2838205822), clearable (0)
                // and non-clearable (+1894717822).
                if (NLService.olderFirst) {
                    if (info.clearable) {
                        cv = info.time;
                    } else {
                        cv = info.time + 1894717822L;
                    }


                    // Each later check overwrites cv, so the last matching flag sets the group. An
                    // item that is pinned with pinnedTop on takes the pinned offset even if it is
                    // also priority, and priority beats ongoing. For example, a clearable item at
                    // time 1000 has key 1000, while an ongoing item at time 5000 has key 5000 −
                    // 2838205822, so the ongoing item sorts first.
                    if (info.ongoing) {
                        cv = info.time - 2838205822L;
                    }

                    if (info.priority) {
                        cv = info.time - 3786877822L;
                    }

                    if (info.pinned && NLService.pinnedTop) {
                        cv = info.time - 3309949822L;
                    }

                    if (info2.clearable) {
                        cv2 = info2.time;
                    } else {
                        cv2 = info2.time + 1894717822L;
                    }


                    if (info2.ongoing) {
                        cv2 = info2.time - 2838205822L;

                    }
                    if (info2.priority) {
                        cv2 = info2.time - 3786877822L;
                    }
                    if (info2.pinned && NLService.pinnedTop) {
                        cv2 = info2.time - 3309949822L;
                    }
                    // The keys are compared directly rather than subtracted, so the long
                    // difference is never squeezed into an int result.
                    if (cv == cv2) {
                        return 0;
                    }

                    return (cv > cv2) ? 1 : -1;
                }
                // Newest-first sorts keys descending in the same group order: priority
                // (+3786877822) comes first, then pinned (+3309949822), then ongoing
                // (+2838205822), then clearable (0), then non-clearable (−1894717822).
                if (info.clearable) {
                    cv = info.time;
                } else {
                    cv = info.time - 1894717822L;
                }

                if (info.ongoing) {
                    cv = info.time + 2838205822L;
                }
                if (info.priority) {
                    cv = info.time + 3786877822L;
                }
                if (info.pinned && NLService.pinnedTop) {
                    cv = info.time + 3309949822L;
                }

                if (info2.clearable) {
                    cv2 = info2.time;
                } else {
                    cv2 = info2.time - 1894717822L;
                }
                if (info2.ongoing) {
                    cv2 = info2.time + 2838205822L;
                }
                if (info2.priority) {
                    cv2 = info2.time + 3786877822L;
                }
                if (info2.pinned && NLService.pinnedTop) {
                    cv2 = info2.time + 3309949822L;

                }
                if (cv == cv2) {
                    return 0;
                }
                // The reversed test gives descending order: the larger key, meaning a newer time
                // or a higher group, comes first.
                return (cv < cv2) ? 1 : -1;
            }

            default: {
                AppEntry leftApp = (AppEntry) left;
                AppEntry rightApp = (AppEntry) right;
                // cp is computed up front but decides the result only when both entries have the
                // same pinned state.
                int cp = leftApp.label.compareToIgnoreCase(rightApp.label);
                if (leftApp.pinned && !rightApp.pinned) {
                    return -1;
                }
                if (!leftApp.pinned && rightApp.pinned) {
                    return 1;
                }
                return cp;
            }
        }
    }
}
