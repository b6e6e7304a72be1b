// Stand-in for VulkanMod's ChunkTask: a meshing task of a section; its result goes to the task
// dispatcher that ChunkTask currently names.
package net.vulkanmod.render.chunk.build.task;

import net.vulkanmod.render.chunk.RenderSection;

import org.joml.Vector3d;

public abstract class ChunkTask {
    private static TaskDispatcher taskDispatcher;

    protected final RenderSection section;
    // the camera the task was scheduled for
    protected Vector3d cameraPos;

    protected ChunkTask(RenderSection section) {
        this.section = section;
    }

    public static void setTaskDispatcher(TaskDispatcher dispatcher) {
        taskDispatcher = dispatcher;
    }

    protected static TaskDispatcher getTaskDispatcher() {
        return taskDispatcher;
    }

    public abstract void runTask();
}
