package com.minevan.bubbles.death.wallpapers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SparseRecyclerTest {
    /**
     * Counts creations and collects recycled elements, so each test can tell reuse from
     * recreation.
     */
    static class Recycler extends SparseRecycler<Object> {
        int created;
        final List<Object> recycled = new ArrayList<>();

        Recycler(int minCapacity, int maxCapacity) {
            super(minCapacity, maxCapacity);
        }

        @Override
        protected Object createElement() {
            created++;
            return new Object();
        }

        @Override
        protected void recycleElement(Object element) {
            recycled.add(element);
        }

        @Override
        protected Object[] newArray(int length) {
            return new Object[length];
        }
    }

    @Test
    public void aListThatFitsGetsOneSlotPerIndexAndGrowsInSteps() {
        Recycler recycler = new Recycler(10, 50);
        recycler.ensureCapacity(10, 10);
        recycler.get(3);
        // A second get of the same index must reuse its element, not create another.
        recycler.get(3);
        // 25 grows the array to the next step above it, 30, keeping what it holds.
        recycler.ensureCapacity(25, 10);
        recycler.get(3);
        recycler.get(29);
        // Index 3 was created once and kept across growth, and index 29 was created once, giving
        // 2. Nothing was displaced.
        assertEquals(2, recycler.created);
        assertEquals(0, recycler.recycled.size());
    }

    @Test
    public void aLargeListSharesARingOfSlotsAndRecyclesWhatIsDisplaced() {
        Recycler recycler = new Recycler(10, 20);
        recycler.ensureCapacity(5, 100);
        recycler.get(3);
        recycler.get(3);
        assertEquals(0, recycler.recycled.size());
        // Index 13 takes over the slot of index 3 in the ring of 10.
        recycler.get(13);
        assertEquals(1, recycler.recycled.size());
        // Creations stay at 1: index 13 reuses the element recycled from index 3 instead of
        // getting a new one.
        assertEquals(1, recycler.created);

        // Growing the ring to 20 moves index 13's element to slot 13, where it is found again.
        recycler.ensureCapacity(15, 100);
        recycler.get(13);
        // 13 mod 20 = 13, so the moved element is found without creating or recycling anything.
        assertEquals(1, recycler.created);
        assertEquals(1, recycler.recycled.size());
    }
}
